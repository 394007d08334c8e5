/*
 * Serializable pair of an image URL and its link, read-only.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Banner image and its link.
 */
public class ImageUrl implements Serializable {
    private String imageurl;
    private String link;

    public String getImageurl() {
        return imageurl;
    }

    public String getLink() {
        return link;
    }
}
