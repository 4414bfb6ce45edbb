package com.torsarel.janebi;

/**
 * One field of the sign-up form as the server lists it. The type setter is spelled settype.
 */
public class SignUpFieldsItem {
    private String name, title, type;
    private boolean require;

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public String getType() {
        return type;
    }

    public void settype(String _type) {
        type = _type;
    }

    public boolean getRequire() {
        return require;
    }

    public void setRequire(boolean _require) {
        require = _require;
    }
}
