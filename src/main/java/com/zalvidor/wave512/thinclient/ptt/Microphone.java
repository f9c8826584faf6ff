/*
 * Adapts an AudioRecorder that runs on its own single worker thread to the AudioSource contract.
 * start stores the callback and a Handler for the calling thread, unmutes the microphone on
 * matching device models, then starts recording. Recorded buffers go straight to the callback on
 * the recorder thread, while read errors are posted to the saved Handler. stop halts the recorder
 * and then drops the callback and Handler, so later data or errors are ignored.
 */
package com.zalvidor.wave512.thinclient.ptt;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalvidor.wave512.thinclient.media.AudioRecorder;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.util.concurrent.Executors;

public class Microphone implements AudioSource, AudioRecorder.Listener {

	private final Context context;
	private final AudioManager audioManager;
	private final AudioRecorder audioRecorder;
	@Nullable private AudioSource.Callback callback;
	@Nullable private Handler callbackHandler;

	public Microphone(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The single-thread executor names its thread AudioRecorder, so onAudioData runs there,
		// not on the thread that called start.
		audioRecorder = new AudioRecorder(this, Executors.newSingleThreadExecutor(runnable ->
				new Thread(runnable, "AudioRecorder")));
	}

	/*
	 * Device models whose microphone has to be explicitly unmuted before recording
	 */
	private boolean deviceRequiresGlobalMicState() {
		return Build.MODEL.startsWith("LEX L11");
	}

	public boolean enabled() {
		// Enabled means only that RECORD_AUDIO permission is granted; it says nothing about
		// whether recording is running.
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onAudioData(@NonNull short[] buffer, int offset, int length) {
		// Read into a local once, because stop can clear the field from another thread between the
		// null check and the call.
		final AudioSource.Callback callback = this.callback;
		if (callback != null) {
			callback.onAudioData(buffer, offset, length);
		}
	}

	@Override
	public void onAudioReadError() {
		final Handler callbackHandler = this.callbackHandler;
		if (callbackHandler != null) {
			final Callback callback = this.callback;
			callbackHandler.post(() -> {
				if (callback != null) {
					callback.onAudioSourceError(new RuntimeException("Failed to read from microphone"));
				}
			});
		}
	}

	public void start(@NonNull AudioSource.Callback callback) {
		Log.i("Starting microphone");
		this.callback = callback;

		// Handler() binds to the calling thread's Looper, so start must run on a thread that has
		// one; read errors are delivered on that thread.
		this.callbackHandler = new Handler();

		if (deviceRequiresGlobalMicState()) {
			audioManager.setMicrophoneMute(false);
		}

		audioRecorder.start();
	}

	public void stop() {
		Log.i("Stopping microphone");

		audioRecorder.stop();

		// Clear the callback and its handler
		callbackHandler = null;
		callback = null;
	}

}
