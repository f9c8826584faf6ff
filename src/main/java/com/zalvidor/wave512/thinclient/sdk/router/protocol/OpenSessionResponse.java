/*
 * Immutable result of opening a session: the assigned session id, a 32-bit server time and the
 * server version. It is built through create() or directly by the response adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

@AutoValue
abstract public class OpenSessionResponse {

    abstract public String sessionId();

    abstract public int serverTime();

    abstract public VersionString serverVersion();

    public static OpenSessionResponse create(String sessionId, int serverTime, VersionString serverVersion) {
        return new AutoValue_OpenSessionResponse(sessionId, serverTime, serverVersion);
    }
}
