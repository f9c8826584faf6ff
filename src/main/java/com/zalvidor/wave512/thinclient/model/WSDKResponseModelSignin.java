package com.zalvidor.wave512.thinclient.model;

/**
 * Response model for sign in; carries the sign in error code in addition to the action code.
 */
public class WSDKResponseModelSignin extends WSDKResponseModel
{
    private ResponseErrorCode mResponseErrorCode;

    public WSDKResponseModelSignin()
    {
        mResponseErrorCode = ResponseErrorCode.GENERIC_UNKNOWN_UNEXPECTED_ERROR;
    }

    public WSDKResponseModelSignin( ResponseErrorCode code )
    {
        super( Code.Fail );
        mResponseErrorCode = ResponseErrorCode.GENERIC_UNKNOWN_UNEXPECTED_ERROR;
        mResponseErrorCode = code;
    }

    public ResponseErrorCode getResponseErrorCode()
    {
        return mResponseErrorCode;
    }
}
