/*
 * Serializable message with title, contents, time, action code, read flag, URL and uid. Unlike
 * most records here, every field has both a getter and a setter, so it can be built field by field
 * in code.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Push message kept in ssd_notices: action 1 opens url in the browser, 0 in the app.
 */
public class Messages implements Serializable {
    private String title;
    private String contents;
    private long time;
    /**
     * Action code deciding how url is opened.
     */
    private int action;
    /**
     * check is the flag that setCheck updates locally, e.g. once the message has been read.
     */
    private boolean check;
    private String url;
    /**
     * uid is kept per message so stored messages can be grouped by user.
     */
    private long uid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
