/*
 * Value for an unsolicited phone-line status message, which pairs a line string with an ErrorCode
 * that describes its state.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class PhoneLineStatusUnsolicited {
    /**
     * The parameter line becomes the phoneLine property.
     */
    public static PhoneLineStatusUnsolicited create(String line, ErrorCode lineState) {
        return new AutoValue_PhoneLineStatusUnsolicited(line, lineState);
    }

    public abstract String phoneLine();

    public abstract ErrorCode lineState();
}
