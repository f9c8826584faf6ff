/*
 * Carries a failed authorization's contact, hashed device id and error code, all fixed at
 * construction. The constructor always passes Code.Fail to the base response, so every instance
 * reports failure whatever error code it holds.
 */
package com.zalvidor.wave512.thinclient.model;

public class WSDKAuthorizationFailureResponseModel extends WSDKResponseModel {

    private final String contact;

    private final String hashedDeviceId;

    private final ResponseErrorCode responseErrorCode;

    public WSDKAuthorizationFailureResponseModel(final String contact, final String hashedDeviceId, final ResponseErrorCode responseErrorCode) {
        super(Code.Fail);
        this.contact = contact;
        this.hashedDeviceId = hashedDeviceId;
        this.responseErrorCode = responseErrorCode;
    }

    public String getContact() {
        return contact;
    }

    public String getHashedDeviceId() {
        return hashedDeviceId;
    }

    public ResponseErrorCode getResponseErrorCode() {
        return responseErrorCode;
    }
}
