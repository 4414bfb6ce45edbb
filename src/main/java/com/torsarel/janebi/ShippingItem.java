package com.torsarel.janebi;

/**
 * One shipping option. price is a String that may hold a number or a text such as a note.
 */
public class ShippingItem {
    private String id, label, price, name;

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        id = _id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String _label) {
        label = _label;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String _price) {
        price = _price;
    }

    public void setName(String _name) {
        name = _name;
    }
}
