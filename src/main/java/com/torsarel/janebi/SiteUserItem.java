/*
 * Holds one site user as plain strings set one at a time. Nickname is the only field with a
 * getter, so the others are written here but never read back through this class.
 */
package com.torsarel.janebi;

/**
 * The user the sign-up answer returns. Only the nickname is read back.
 */
public class SiteUserItem {
    /**
     * Each field stays null until its setter runs, and each setter stores the value exactly as
     * given, null included.
     */
    private String id, username, url, regdate, nickname, mobile, gender, email, avatar, about;

    public void setId(String _id) {
        id = _id;
    }

    public void setUsername(String _username) {
        username = _username;
    }

    public void setUrl(String _url) {
        url = _url;
    }

    public void setRegdate(String _regdate) {
        regdate = _regdate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String _nickname) {
        nickname = _nickname;
    }

    public void setMobile(String _mobile) {
        mobile = _mobile;
    }

    public void setGender(String _gender) {
        gender = _gender;
    }

    public void setEmail(String _email) {
        email = _email;
    }

    public void setAvatar(String _avatar) {
        avatar = _avatar;
    }

    public void setAbout(String _about) {
        about = _about;
    }
}
