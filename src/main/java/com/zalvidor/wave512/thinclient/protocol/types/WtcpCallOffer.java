/*
 * Decodes an incoming call offer in struct order, ending with an endpoint property block that
 * reads itself from the stream. After the read, the caller's username, phone number and user type
 * are copied from that block into plain fields. For number-type calls with no phone number in the
 * block, the caller id takes its place.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import android.text.TextUtils;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 *      struct WtcpCallOffer {
 *          int32 callId,
 *          char callerId[],
 *          int8 callType,
 *          char fromDisplayName[],
 *          char callee[],
 *          WtcpEndpointPropertyInfo endpointInfoAndProperties
 *          };
 */
public class WtcpCallOffer implements IWtcpReceivable
{
    /**
     * Values of the 8-bit callType byte; only E164 changes how the offer is filled in.
     */
    private static final int CALL_TYPE_ENDPOINT = 1;
    private static final int CALL_TYPE_E164 = 2;
    
    public int callId;
    public String callerId;
    public int callType;
    public String fromDisplayName;
    public String callee;
    public WtcpEndpointPropertyInfo endpointInfoAndProperties;
    public String fromUsername;
    public String fromPhoneNumber;
    public String fromUserType;



    public WtcpCallOffer(IWtcMemoryStream stream)
    {
        loadNetworkToHostOrder(stream);
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream)
    {
        callId = stream.readInt32();
        callerId = stream.readString().trim();
        callType = stream.readInt8();
        fromDisplayName = stream.readString().trim();
        callee = stream.readString().trim();
        // Read last, after the fixed fields, because its length is not fixed and nothing follows
        // it.
        endpointInfoAndProperties = new WtcpEndpointPropertyInfo(stream);

        fromUsername = endpointInfoAndProperties.getUsername();
        fromPhoneNumber = endpointInfoAndProperties.getPhoneNumber();
        fromUserType = endpointInfoAndProperties.getUserType();

        // Fallback for a number-type call: with callType 2, callerId "5551234" and no phone number
        // in the properties, fromPhoneNumber becomes "5551234". Endpoint calls keep whatever the
        // block gave, even if it is empty.
        if (callType == CALL_TYPE_E164 && TextUtils.isEmpty(fromPhoneNumber))
        {
            fromPhoneNumber = callerId;
        }
    }

    @Override
    public String toString()
    {
        return "WtcpCallOffer=" +
                "["+
                "callId="                         + callId +
                ", callerId="                    + callerId +
                ", callType="                    + ((callType == CALL_TYPE_ENDPOINT) ? "ENDPOINT(" + CALL_TYPE_ENDPOINT + ")" : "E164(" + CALL_TYPE_E164 + ")") +
                ", fromDisplayName="             + fromDisplayName +
                ", callee="                      + callee +
                ", fromUsername="                + fromUsername +
                ", fromPhoneNumber="             + fromPhoneNumber +
                ", fromUserType="                + WtcpUserType.toString(fromUserType) +
                ", endpointInfoAndProperties="   + endpointInfoAndProperties +
                "]";
    }
}
