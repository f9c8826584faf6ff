package com.zalvidor.wave512.thinclient.sdk.session;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Why a session ended. SIGN_OUT_CALLED is a sign out asked for by the user; every other value is a failure.
 */
public enum SignOutReason {
    SIGN_OUT_CALLED,
    // connection failures (ConnectionManager.Reason.Code of the same name)
    CONNECTION_FAILED_GENERIC,
    UNKNOWN_HOST,
    CONNECTION_TIMEOUT,
    SECURE_CONNECTION_FAILED,
    NO_PROXIES_AVAILABLE,
    MAX_USERS,
    // server errors (ErrorCode of the same name)
    USER_HAS_NO_PROFILE,
    TOO_MANY,
    INVALID_USERNAME_OR_PASSWORD,
    INVALID_LICENSE,
    DEVICE_NOT_AUTH,
    DEVICE_AUTH_REQ,
    USER_DEVICE_NOT_AUTH,
    USER_DEVICE_AUTH_REQ;

    /**
     * The reason for a session closed or a sign in refused with the given error. An error without a reason
     * of its own counts as a generic failure, as an OpenSession error does.
     */
    public static SignOutReason fromErrorCode(ErrorCode errorCode) {
        switch (errorCode) {
            case USER_HAS_NO_PROFILE:
                return USER_HAS_NO_PROFILE;
            case TOO_MANY:
                return TOO_MANY;
            case INVALID_USERNAME_OR_PASSWORD:
                return INVALID_USERNAME_OR_PASSWORD;
            case INVALID_LICENSE:
                return INVALID_LICENSE;
            case DEVICE_NOT_AUTH:
                return DEVICE_NOT_AUTH;
            case DEVICE_AUTH_REQ:
                return DEVICE_AUTH_REQ;
            case USER_DEVICE_NOT_AUTH:
                return USER_DEVICE_NOT_AUTH;
            case USER_DEVICE_AUTH_REQ:
                return USER_DEVICE_AUTH_REQ;
            default:
                return CONNECTION_FAILED_GENERIC;
        }
    }

    /**
     * The reason for a disconnect that the session did not ask for. A disconnect asked for stays SIGN_OUT_CALLED,
     * a lost connection is a generic failure.
     */
    public static SignOutReason fromConnectionFailureReason(ConnectionManager.Reason reason) {
        switch (reason.getCode()) {
            case UNKNOWN_HOST:
                return UNKNOWN_HOST;
            case SECURE_CONNECTION_FAILED:
                return SECURE_CONNECTION_FAILED;
            case CONNECTION_TIMEOUT:
                return CONNECTION_TIMEOUT;
            case NO_PROXIES_AVAILABLE:
                return NO_PROXIES_AVAILABLE;
            case MAX_USERS:
                return MAX_USERS;
            case DISCONNECT_CALLED:
                return SIGN_OUT_CALLED;
            default:
                return CONNECTION_FAILED_GENERIC;
        }
    }
}
