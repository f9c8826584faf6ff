/*
 * Declares no members; PTTTargetSource.getPTTTarget returns it, or null, for each input source.
 */
package com.zalvidor.wave512.thinclient.ptt;

public interface PTTTarget {
}
