package com.torsarel.janebi;

import java.io.Serializable;

/**
 * One slider image: the image name under the slider folder, its title and its link.
 * Serializable, so the list travels from the splash to MainActivity.
 */
public class SliderImageItem implements Serializable {
    private String imageUrl, tilte, link;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String _imageUrl) {
        imageUrl = _imageUrl;
    }

    public String getTilte() {
        return tilte;
    }

    public void setTilte(String _tilte) {
        tilte = _tilte;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String _link) {
        link = _link;
    }
}
