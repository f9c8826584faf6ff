/*
 * Declares one method through which a type fills its fields from a memory stream.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public interface IWtcpReceivable {
    public void loadNetworkToHostOrder(IWtcMemoryStream stream);
}
