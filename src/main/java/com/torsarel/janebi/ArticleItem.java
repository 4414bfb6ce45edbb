/*
 * Holds one article for the article lists: id, title, thumbnail and image URLs, date, subtitle,
 * page text and hit count as strings, with the comment count as an int. Each getter and setter
 * reads or writes one field, and Serializable lets the object travel in an Intent or Bundle.
 * String fields stay null until set, while ArticlesAdapter calls isEmpty on the subtitle and the
 * thumbnail, so those two must be set before binding.
 */
package com.torsarel.janebi;

import java.io.Serializable;

public class ArticleItem implements Serializable {
    private String id, title, thumb, date, subString, pageText, image, hit;
    private int comments;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String _thumb) {
        thumb = _thumb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String _date) {
        date = _date;
    }

    /**
     * The subtitle accessors read and write the subString field.
     */
    public String getSubTitle() {
        return subString;
    }

    public void setSubTitle(String _subString) {
        subString = _subString;
    }

    public String getPageText() { return pageText; }

    public void setPageText(String _pageText) {
        pageText = _pageText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String _image) {
        image = _image;
    }

    public int getComments() { return comments; }

    public void setComments(int _comments) {
        comments = _comments;
    }

    public String getHit() { return hit; }

    public void setHit(String _hit) {
        hit = _hit;
    }
}
