/*
 * Gives each response an outcome code that reads as Success unless a constructor is passed another
 * value. A nested enum assigns each error condition a fixed integer. Nothing in this file converts
 * between that enum and the outcome code, so the two are chosen separately.
 */
package com.zalvidor.wave512.thinclient.model;

/**
 * Base class for response models handed back to the UI; carries the action code of the call.
 */
public class WSDKResponseModel
{
    public enum Code
    {
        Success,
        Fail,
        UnsolicitedDisconnect
    }

    /**
     * Only the constructors assign this, and it is private with no setter, so the code cannot
     * change after construction.
     */
    private Code mActionCode;

    /**
     * A subclass constructor that calls super() implicitly lands here and so reports success
     * unless it picks the other constructor.
     */
    public WSDKResponseModel()
    {
        this.mActionCode = Code.Success;
    }

    /**
     * The argument is stored as given and null is not rejected, in which case getActionCode
     * returns null.
     */
    public WSDKResponseModel( Code code )
    {
        this.mActionCode = code;
    }

    public Code getActionCode()
    {
        return mActionCode;
    }

    /**
     * Error codes reported to the application.
     */
    public enum ResponseErrorCode
    {
        /**
         * The numbers skip values such as 410 and 480 and include odd ones like 31 to 36, so a
         * code cannot be worked out from a constant's position.
         */
        GENERIC_UNKNOWN_UNEXPECTED_ERROR( -5 ),
        SUCCESS( 0 ),
        CONNECTING( 1 ),
        CELL_CALL( 10 ),
        FAIL_DATA( 20 ),
        FAIL_CREDENTIALS( 31 ),
        FAIL_CREDENTIALS_SERVER( 32 ),
        FAIL_USER_AUTHORIZATION_PENDING( 33 ),
        FAIL_USER_NOT_AUTHORIZED( 34 ),
        FAIL_DEVICE_AUTHORIZATION_PENDING( 35 ),
        FAIL_DEVICE_NOT_AUTHORIZED( 36 ),
        SERVER_UNREACHABLE( 70 ),
        LOCATOR_NOT_FOUND( 80 ),
        LOCATOR_TIMEOUT( 90 ),
        LOCATOR_LOCAL_CONNECTION_CLOSED( 100 ),
        LOCATOR_UNKNOWN_SOCKET_EXCEPTION( 110 ),
        LOCATOR_SSL_EXCEPTION( 120 ),
        LOCATOR_RESPONSE_INVALID( 130 ),
        LOCATOR_RESPONSE_EMPTY( 140 ),
        LOCATOR_ERROR_EXCEPTION( 150 ),
        LOCATOR_ERROR_MAX_USERS( 151 ),
        PROXY_UNREACHABLE( 160 ),
        PROXY_NOT_FOUND( 170 ),
        PROXY_TIMEOUT( 180 ),
        SSL_HANDSHAKE_EXCEPTION( 190 ),
        CONNECT_EXCEPTION( 200 ),
        UNEXPECTED_PROXY_ERROR( 210 ),
        STACK_THREAD_EXCEPTION( 220 ),
        NO_USER_PROFILES( 230 ),
        PROCESSING_THREAD_ERROR( 240 ),
        UNEXPECTED_THREAD_ERROR( 250 ),
        STACK_REQUEST_RESPONSE_TIMEOUT( 260 ),
        STACK_READ_OVERFLOW( 270 ),
        STACK_READ_UNDERFLOW( 280 ),
        STACK_READ_UNKNOWN_MESSAGE( 290 ),
        STACK_READ_INVALID_HEADER( 300 ),
        STACK_READ_UNEXPECTED_RESPONSE( 310 ),
        STACK_MESSAGE_UNKNOWN_ERROR( 320 ),
        UNSOLICITED_SESSION_CLOSE( 330 ),
        DISCONNECTED_SESSION_CLOSE( 340 ),
        STACK_REMOTE_SESSION_CLOSE( 350 ),
        UNEXPECTED_STACK_ERROR( 360 ),
        REMOTE_CONNECTION_CLOSED( 370 ),
        LOCAL_CONNECTION_CLOSED( 380 ),
        UNEXPECTED_SOCKET_ERROR( 390 ),
        DATA_DISCONNECTED_EXCEPTION( 400 ),
        SSL_EXCEPTION( 420 ),
        UNKNOWN_SESSION_EVENT_ERROR( 430 ),
        INVALID_PROFILE_ID( 440 ),
        MGS_XML_ERROR( 450 ),
        SIGN_IN_LIMIT_TOO_MANY( 460 ),
        UNKNOWN_SET_CREDENTIALS_ERROR( 470 ),
        INVALID_CONNECTION_INFO( 490 ),
        INVALID_AUDIO_CODEC( 500 ),
        LOCATOR_UNKNOWN_ERROR( 510 ),
        LICENSE_EXPIRED( 520);

        /**
         * Only the enum constructor assigns this, so each constant keeps the number written beside
         * it; for example LICENSE_EXPIRED holds 520.
         */
        private int responseCodeNum;

        ResponseErrorCode( int code )
        {
            this.responseCodeNum = code;
        }

        /**
         * Package-private, so only classes in this package can read it. It returns the assigned
         * number, not the ordinal: SUCCESS is ordinal 1 but returns 0.
         */
        int getValue()
        {
            return responseCodeNum;
        }
    }
}
