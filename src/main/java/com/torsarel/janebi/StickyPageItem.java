/*
 * Holds one page's fields, all as strings, through plain getters and setters with no validation or
 * parsing.
 */
package com.torsarel.janebi;

public class StickyPageItem {
    /**
     * Id, order and parent stay text, so any numeric comparison or lookup must parse them first.
     */
    private String pageId;
    private String pageImage;
    private String pageModule;
    private String pageOrder;
    private String pageParent;
    private String pageTitle;
    private String menuTitle;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String id) {
        pageId = id;
    }

    public String getPageImage() {
        return pageImage;
    }

    public void setPageImage(String image) {
        pageImage = image;
    }

    public String getPageModule() {
        return pageModule;
    }

    public void setPageModule(String module) {
        pageModule = module;
    }

    public String getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(String order) {
        pageOrder = order;
    }

    public String getPageParent() {
        return pageParent;
    }

    public void setPageParent(String parent) {
        pageParent = parent;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String title) {
        pageTitle = title;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String title) {
        menuTitle = title;
    }
}
