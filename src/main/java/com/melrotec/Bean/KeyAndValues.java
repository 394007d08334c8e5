/*
 * Serializable key and value strings, read-only through getters.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Key with its display text.
 */
public class KeyAndValues implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
