/*
 * Holds one payment method's id, title, name and online flag behind plain accessors; name can be
 * set but has no getter in this class.
 */
package com.torsarel.janebi;

/**
 * One payment method; online tells a bank gateway from an offline method.
 */
public class PaymentMethodItem {
    private String id, title, name;
    private boolean online;

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public void setName(String _name) {
        name = _name;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean _online) {
        online = _online;
    }
}
