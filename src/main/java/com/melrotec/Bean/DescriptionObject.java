package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Product description tab: title and page url.
 */
public class DescriptionObject implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
