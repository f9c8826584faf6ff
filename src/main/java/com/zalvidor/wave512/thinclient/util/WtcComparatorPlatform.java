/*
 * Marker interface that lets a Comparator be passed to the Vector sort.
 */
package com.zalvidor.wave512.thinclient.util;

import java.util.Comparator;

public interface WtcComparatorPlatform extends Comparator {
}
