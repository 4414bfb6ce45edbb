/*
 * Getter and setter holder for one address, with no validation and nothing derived. Every text
 * field is a String, ids included, and checked is a boolean that starts as false. Setters store
 * exactly what they are given, so null and empty values stay distinct.
 */
package com.torsarel.janebi;

import java.io.Serializable;

/**
 * One customer address. Serializable, so lists of it travel in a Bundle between RegisterOrder,
 * ChangeAddress, PropertyForm and BankPostMethod. Fields are null until set; state and city hold
 * the names, state_id and city_id the ids.
 */
public class CustomerAddressesItem implements Serializable {
    /**
     * Ids are strings, so compare them with equals rather than ==.
     */
    private String address_id, name, family, address, postalcode, tel, mobile, email, description, state, state_id, city, city_id;
    private boolean checked;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String _address_id) {
        address_id = _address_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String _family) {
        family = _family;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String _address) {
        address = _address;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String _postalcode) {
        postalcode = _postalcode;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String _tel) {
        tel = _tel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String _mobile) {
        mobile = _mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String _email) {
        email = _email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        description = _description;
    }

    public String getState() {
        return state;
    }

    public void setState(String _state) {
        state = _state;
    }

    /**
     * Setting an id does not change the matching name in state, and the reverse holds too; callers
     * must keep the two in step.
     */
    public String getState_id() {
        return state_id;
    }

    public void setState_id(String _state_id) {
        state_id = _state_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String _city) {
        city = _city;
    }

    /**
     * Like state_id, city_id does not update city and must be kept in step with it by the caller.
     */
    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String _city_id) {
        city_id = _city_id;
    }

    /**
     * Uses the "get" prefix rather than "is", so callers use getChecked().
     */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean _checked) {
        checked = _checked;
    }
}
