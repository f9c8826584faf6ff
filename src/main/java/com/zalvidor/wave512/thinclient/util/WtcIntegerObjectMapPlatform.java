/*
 * Maps int keys to objects by boxing each key into a Hashtable, whose methods are synchronized.
 */
package com.zalvidor.wave512.thinclient.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class WtcIntegerObjectMapPlatform {

    private final Hashtable<Integer, Object> mMap = new Hashtable<>();

    public Object get(int key) {
        return mMap.get(key);
    }

    public Enumeration keys() {
        return mMap.keys();
    }

    /**
     * Hashtable rejects a null value with a NullPointerException.
     */
    public void put(int key, Object value) {
        mMap.put(key, value);
    }

    public int size() {
        return mMap.size();
    }
}
