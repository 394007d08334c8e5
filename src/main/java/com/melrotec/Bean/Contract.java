package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Current product contract; url stays null until the contract is made.
 */
public class Contract implements Serializable {
    private String name;
    private int status;
    private String url;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
