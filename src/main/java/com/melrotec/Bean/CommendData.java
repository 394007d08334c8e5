package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Recommended product: type 1 short, 2 middle, 3 long, 10 current; object holds the product.
 */
public class CommendData implements Serializable {
    private int type;
    private Object object;

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
