package com.zalvidor.wave512.thinclient.sdk.network.locator;

/**
 * A locator answer that was received but is not usable. Not an IOException: the connector tells the two apart.
 */
public class ResponseValidationException extends Exception {

    private final int errorCode;

    /**
     * @param errorCode the locator's Error attribute (2 no proxies available, 4 max users), or
     *                  {@link HttpsEndpoint#VALIDATION_ERROR} when the answer itself is malformed
     */
    public ResponseValidationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ResponseValidationException(String message) {
        this(message, HttpsEndpoint.VALIDATION_ERROR);
    }

    public ResponseValidationException(Throwable cause) {
        super(cause);
        this.errorCode = HttpsEndpoint.VALIDATION_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
