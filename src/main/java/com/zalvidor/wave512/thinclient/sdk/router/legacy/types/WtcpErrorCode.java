/*
 * Holds an error code and a sub-code, with an error code of zero meaning success. It can be built
 * empty, from a code given directly, or from one byte read off a stream and mapped through
 * WtcpErrorCodes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpErrorCodes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpErrorCode implements IWtcpReceivable {
    protected int errorCode = 0;
    protected int subErrorCode = 0;

    /**
     * Two instances are equal only when both the error code and the sub-code match.
     */
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof WtcpErrorCode)) {
            return false;
        }

        WtcpErrorCode e1 = this;
        WtcpErrorCode e2 = (WtcpErrorCode) o;

        return e1.errorCode == e2.errorCode && e1.subErrorCode == e2.subErrorCode;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public int getSubErrorCode(){
        return subErrorCode;
    }

    /**
     * Any nonzero code counts as an error, so isError and isOK always return opposite results.
     */
    public boolean isError(){
        return errorCode != 0;
    }

    public boolean isOK(){
        return errorCode == 0;
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream readStream) {
        // Reads a single byte, maps it through WtcpErrorCodes, and leaves subErrorCode as it was,
        // which is 0 for a newly built object.
        this.errorCode = WtcpErrorCodes.getErrorCodeForValue(readStream.readInt8());
    }

    /**
     * Both codes are turned into text through WtcpErrorCodes.toString.
     */
    public String toString(){
        return "WtcpErrorCode[" +
                "errorCode=" + WtcpErrorCodes.toString(this.errorCode) +
                ", subErrorCode=" + WtcpErrorCodes.toString(this.subErrorCode)
                + "]";
    }

    public WtcpErrorCode(){
    }

    /**
     * Stores the code exactly as given, without mapping it through WtcpErrorCodes.
     */
    public WtcpErrorCode(int code) {
        this.errorCode = code;
        this.subErrorCode = 0;
    }

    public WtcpErrorCode(IWtcMemoryStream data){
        loadNetworkToHostOrder(data);
    }
}
