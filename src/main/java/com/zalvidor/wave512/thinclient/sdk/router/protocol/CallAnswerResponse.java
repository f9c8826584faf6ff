package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * CallAnswer RESPONSE message, the answer to a CallAnswer REQUEST.
 */
@AutoValue
public abstract class CallAnswerResponse {

    public static CallAnswerResponse create(int callId, ErrorCode error) {
        return new AutoValue_CallAnswerResponse(callId, error);
    }

    /**
     * The ID number of the call that has been answered. The same as in the CallAnswerRequest.
     */
    public abstract int callId();

    /**
     * An error code describing the result of the call answer.
     */
    public abstract ErrorCode error();
}
