package com.torsarel.janebi;

/**
 * A state or a city: its id and its name.
 */
public class LocationItem {
    private String id, name;

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }
}
