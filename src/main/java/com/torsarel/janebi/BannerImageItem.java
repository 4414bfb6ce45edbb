/*
 * Plain holder for one banner's fields, all strings except a transparency flag. Because order and
 * position are strings, any sorting or indexing by them needs parsing first.
 */
package com.torsarel.janebi;

import java.io.Serializable;

/**
 * One home banner. position counts from 0; type is "banner-N", "slider" or "arrow_slider".
 * Serializable, so the list travels from the splash to MainActivity.
 */
public class BannerImageItem implements Serializable {
    /**
     * Every string is null until it is set, and transparent starts as false.
     */
    private String banner, url, title, type, order, position;
    private boolean transparent;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String _banner) {
        banner = _banner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String _url) {
        url = _url;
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

    public void setType(String _type) {
        type = _type;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String _order) {
        order = _order;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String _position) {
        position = _position;
    }

    /**
     * Uses the "get" prefix rather than "is", so callers use getTransparent().
     */
    public boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean _transparent) {
        transparent = _transparent;
    }
}
