/*
 * Holds the shop's details as strings written through setters only. Nothing here reads them back,
 * and each stays null until its setter runs.
 */
package com.torsarel.janebi.items;

/**
 * The shop's own details from the shopping info answer.
 */
public class InfoFieldsItem {
    /**
     * state is a plain text field of the address, alongside city and the postal fields.
     */
    private String name, shortname, phone, state, city, postalbox, postalcode;

    public void setName(String _name) {
        name = _name;
    }

    public void setShortname(String _shortname) {
        shortname = _shortname;
    }

    public void setPhone(String _phone) {
        phone = _phone;
    }

    public void setState(String _state) {
        state = _state;
    }

    public void setCity(String _city) {
        city = _city;
    }

    public void setPostalbox(String _postalbox) {
        postalbox = _postalbox;
    }

    public void setPostalcode(String _postalcode) {
        postalcode = _postalcode;
    }
}
