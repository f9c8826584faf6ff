/*
 * Sorts a Vector in place by copying it to an array, sorting that with the comparator, then
 * writing each item back by index.
 */
package com.zalvidor.wave512.thinclient.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class WtcArraysPlatform {
    public static void sort(Vector vector, WtcComparatorPlatform comparator) {
        Object[] items = vector.toArray();
        Arrays.sort(items, comparator);

        int i = 0;
        for (Enumeration e = vector.elements(); e.hasMoreElements(); ++i) {
            e.nextElement();
            vector.setElementAt(items[i], i);
        }
    }
}
