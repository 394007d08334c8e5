package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Home banner item; secure links get the access token appended.
 */
public class Carousel implements Serializable {
    private String imageurl;
    private String link;
    private boolean secure;

    public String getImageurl() {
        return imageurl;
    }

    public String getLink() {
        return link;
    }

    public boolean isSecure() {
        return secure;
    }
}
