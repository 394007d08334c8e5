/*
 * Holds a set of settings values together with a uid and an index: gesture lock state and
 * password, push begin and end values, and several flags. Each field has a plain accessor pair
 * with no checks. Booleans start false, numbers 0 and gestruePWD null until set. Being
 * Serializable, an instance can be stored and restored whole with Java serialization.
 */
package com.melrotec.Bean;

import java.io.Serializable;

public class Setting implements Serializable
{
    /**
     * index and uid carry no meaning inside this class; nothing checks their range or uniqueness.
     */
    private int index;
    private long uid;
    //手势密码开关
    private boolean gestrueSwitch;
    /**
     * Kept exactly as given and independent of gestrueSwitch: turning the switch off does not
     * clear it, and setting it does not turn the switch on.
     */
    private String gestruePWD;
    /**
     * pushBegin and pushEnd are set separately, and nothing checks that pushBegin is not after
     * pushEnd.
     */
    private long pushBegin;
    private long pushEnd;
    //是新用户注册，默认是false
    private boolean firstRegister;
    private boolean ignoreRechargeLimit;
    //是否显示首次进入
    private boolean showFirstLaunch;


    public boolean isIgnoreRechargeLimit() {
        return ignoreRechargeLimit;
    }

    public void setIgnoreRechargeLimit(boolean ignoreRechargeLimit) {
        this.ignoreRechargeLimit = ignoreRechargeLimit;
    }

    public boolean isFirstRegister() {
        return firstRegister;
    }

    public void setFirstRegister(boolean firstRegister) {
        this.firstRegister = firstRegister;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isGestrueSwitch() {
        return gestrueSwitch;
    }

    public void setGestrueSwitch(boolean gestrueSwitch) {
        this.gestrueSwitch = gestrueSwitch;
    }


    public long getPushBegin() {
        return pushBegin;
    }

    public void setPushBegin(long pushBegin) {
        this.pushBegin = pushBegin;
    }

    public long getPushEnd() {
        return pushEnd;
    }

    public void setPushEnd(long pushEnd) {
        this.pushEnd = pushEnd;
    }


    public boolean isShowFirstLaunch() {
        return showFirstLaunch;
    }

    public void setShowFirstLaunch(boolean showFirstLaunch) {
        this.showFirstLaunch = showFirstLaunch;
    }

    public String getGestruePWD() {
        return gestruePWD;
    }

    public void setGestruePWD(String gestruePWD) {
        this.gestruePWD = gestruePWD;
    }
}
