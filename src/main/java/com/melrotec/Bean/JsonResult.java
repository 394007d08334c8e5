package com.melrotec.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Body of every service answer: errorCode 0 means success; data, extra and timeStamp carry the payload.
 */
public class JsonResult implements Serializable {
    private int errorCode;
    private String errorMessage;
    private Object data;
    private Object extra;
    private long timeStamp;
    private List<String> bonus;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public List<String> getBonus() {
        return bonus;
    }
}
