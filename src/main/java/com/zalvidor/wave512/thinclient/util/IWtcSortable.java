package com.zalvidor.wave512.thinclient.util;

/** A list that sorts itself with its comparator. */
public interface IWtcSortable {
    WtcComparatorPlatform getComparator();

    /**
     * Orders the list by the comparator that getComparator() returns.
     */
    void sort();
}
