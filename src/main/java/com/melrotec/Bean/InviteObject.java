package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invited friends: their count and a page of them.
 */
public class InviteObject implements Serializable {
    private int count;
    private ArrayList<Invitor> list;

    public int getCount() {
        return count;
    }

    public ArrayList<Invitor> getList() {
        return list;
    }
}
