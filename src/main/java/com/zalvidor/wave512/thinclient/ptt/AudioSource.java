/*
 * Contract for an audio capture source that is started with a callback, pushes sample buffers to
 * it and reports errors on the main thread.
 */
package com.zalvidor.wave512.thinclient.ptt;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public interface AudioSource {
	boolean enabled();
	void start(@NonNull Callback callback);
	void stop();

	interface Callback {
		void onAudioData(@NonNull short[] buffer, int offset, int length);

		@MainThread
		void onAudioSourceError(@NonNull Exception e);
	}
}
