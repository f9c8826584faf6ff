/*
 * Declares one method through which a type writes its fields into a memory stream.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public interface IWtcpSendable {
    public void dumpHostToNetworkOrder(IWtcMemoryStream stream);
}
