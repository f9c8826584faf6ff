package com.zalvidor.wave512.thinclient.ptt;

import androidx.annotation.Nullable;

public interface PTTTargetSource {
	int PRIORITY_MIN = 0;

	/* Priority of this source; sources with higher values are consulted first.
	 */
	int getSourcePriority();

	/*
	 *  Return the target for the given input source, or null if this source has none.
	 */
	@Nullable
	PTTTarget getPTTTarget(PTTManager.InputSource inputSource);
}
