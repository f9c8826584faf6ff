package com.zalvidor.wave512.thinclient.model;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;

/**
 * Callback interface for private multimedia message responses
 */
public interface WSDKMultimediaMessageCallbacks
{
    /**
     * Receive a private Multimedia Response.
     * @param channelId The ID of the channel the Multimedia message was sent on.
     * @param platformMessageIdentifier The platform specific message identifier for the message that was sent.
     * @param errorCode Error code detailing if the message was sent successfully or not.
     * @param pdmResponse The response parsed into a WtcpPrivateMultimediaResponseUnsolicited object
     */
    void onPrivateMultimediaMessage( int channelId,
                                     int platformMessageIdentifier,
                                     WtcpErrorCode errorCode,
                                     WtcpPrivateMultimediaResponseUnsolicited pdmResponse );
}
