/*
 * Serializable announcement: title, link and a long creation time, each exposed only through a
 * getter.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Platform announcement.
 */
public class CompanyMessage implements Serializable {
    private String title;
    private String link;
    private long createtime;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public long getCreatetime() {
        return createtime;
    }
}
