/*
 * Serializable invited-friend row: real-name flag, real name, mobile and creation time, all
 * read-only.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * One invited friend.
 */
public class Invitor implements Serializable {
    private boolean realnamed;
    private String realname;
    private long createtime;
    private String mobile;

    public boolean isRealnamed() {
        return realnamed;
    }

    public String getRealname() {
        return realname;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getMobile() {
        return mobile;
    }
}
