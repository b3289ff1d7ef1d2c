/*
 * Holds one banner's image address, which the slider reads, and a link that is only ever set.
 */
package com.quateno.admin.DataBase;

public class BannerObject {

    private String link;
    private String image;

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
