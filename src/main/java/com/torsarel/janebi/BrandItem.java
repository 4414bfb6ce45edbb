/*
 * Plain holder for one brand's id, image file name, display name and slug, each set and read
 * through its own accessor pair.
 */
package com.torsarel.janebi;

public class BrandItem {
    String id;
    String imageName;
    String name;
    String slug;

    public void setId(String _id) {
        this.id = _id;
    }

    public String getId() {
        return this.id;
    }

    public void setImageName(String _imageName) {
        this.imageName = _imageName;
    }

    public String getImageName() {
        return this.imageName;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public String getName() {
        return this.name;
    }

    public void setSlug(String _slug) {this.slug = _slug;}
    public String getSlug() {
        return this.slug;
    }

}
