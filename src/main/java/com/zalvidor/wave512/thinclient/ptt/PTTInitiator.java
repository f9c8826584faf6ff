/*
 * Hook that begins or ends push-to-talk for a target, returning whether it handled the request.
 */
package com.zalvidor.wave512.thinclient.ptt;

import androidx.annotation.Nullable;

public interface PTTInitiator {
   boolean startPTT(@Nullable PTTTarget target);

   boolean stopPTT(@Nullable PTTTarget target);
}
