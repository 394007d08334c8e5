/*
 * Read-only logged-in user held by BaseApplication.setUser, which stores its uid as lastUserId and
 * chooses the user's Setting row by it.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * The logged-in user; identify stays null until the escrow account is opened.
 */
public class UserInfo implements Serializable {
    /**
     * BaseActivity treats a uid above 0 as a logged-in user; setUser uses 0 when there is no user.
     */
    private long uid;
    private String identify;
    private String mobile;
    private String userName;
    private String realName;
    private boolean autoTransfer;

    public long getUid() {
        return uid;
    }

    public String getIdentify() {
        return identify;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public boolean isAutoTransfer() {
        return autoTransfer;
    }
}
