/*
 * Serializable pair of a token string and an expires_in value; the token can be read and written,
 * the lifetime only written.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Access token the app sends with every request.
 */
public class AccessToken implements Serializable {
    private String access_token;
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
