/*
 * Read-only description of the latest app version (code, content, url, type); with no setters,
 * only deserialization fills it, and absent fields keep 0 or null.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Latest app version; type 0 means the update is optional.
 */
public class VersionCheck implements Serializable {
    private int code;
    private String content;
    private int type;
    private String url;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
