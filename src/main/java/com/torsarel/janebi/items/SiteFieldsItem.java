/*
 * Nine string fields of one field group, each stored exactly as given by its setter. No field has
 * a getter here, and a field that is never set stays null.
 */
package com.torsarel.janebi.items;

/**
 * One group of shipping-info fields (file_fields or stuff_fields of the shopping info answer).
 */
public class SiteFieldsItem {
    /**
     * Each field pairs with the setter of the same name.
     */
    private String name, family, address, postalcode, tel, mobile, email, location, description;

    public void setName(String _name) {
        name = _name;
    }

    public void setFamily(String _family) {
        family = _family;
    }

    public void setAddress(String _address) {
        address = _address;
    }

    public void setPostalcode(String _postalcode) {
        postalcode = _postalcode;
    }

    public void setTel(String _tel) {
        tel = _tel;
    }

    public void setMobile(String _mobile) {
        mobile = _mobile;
    }

    public void setEmail(String _email) {
        email = _email;
    }

    public void setLocation(String _location) {
        location = _location;
    }

    public void setDescription(String _description) {
        description = _description;
    }
}
