/*
 * Coordinates push-to-talk through a guarded state machine whose transitions start or stop the
 * audio source and notify listeners. Button presses and releases from several input sources drive
 * it. A press asks every registered PTTInitiator to start PTT for the target found in the
 * priority-ordered target sources. Other code then reports whether the floor was granted or denied
 * and calls readyToTransmit, and audio buffers reach the media processor only while TRANSMITTING.
 * One input source holds the button at a time, and a session restore or sign-out forces ERROR.
 */
package com.zalvidor.wave512.thinclient.ptt;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.media.MediaProcessor;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PTTManager implements AudioSource.Callback {
	public enum InputSource {
		NONE,
		PROGRAMMATIC_OVERRIDE,
		UI,                // Button on the main screen or in a call
		HW_BUTTON,         // Any button on the device
		BLUETOOTH_BUTTON,  // A button on a bluetooth accessory
		HEADSET,           // Multi-button headset
		WIDGET             // Home screen widget
	}
	public enum PTTState {
		NOT_PRESSED,
		PRESSED,
		FLOOR_GRANTED,
		TRANSMITTING,
		ERROR
	}

	public interface PTTStateListener {
		void onPttStateChanged(PTTState state, @Nullable PTTTarget target);
	}

	/**
	 * Copy-on-write lists let these be iterated on one thread while another thread adds or removes
	 * entries.
	 */
	private final List<PTTStateListener> listeners = new CopyOnWriteArrayList<>();
	private final List<PTTInitiator> initiators = new CopyOnWriteArrayList<>();
	private final List<PTTTargetSource> targetSources = new CopyOnWriteArrayList<>();

	private final AudioSource audioSource;
	private final MediaProcessor mediaProcessor;

	private PTTState state = PTTState.NOT_PRESSED;
	/**
	 * Input source currently holding PTT, or NONE; it gates new presses and picks the target
	 * reported to listeners and matched against floor replies.
	 */
	private InputSource lastDownSource = InputSource.NONE;

	public PTTManager(AudioSource audioSource, MediaProcessor mediaProcessor, SessionManager sessionManager) {
		this.audioSource = audioSource;
		this.mediaProcessor = mediaProcessor;

		// Restoring the session or signing out moves PTT into the error state, always on the main thread
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		sessionManager.addListener(new BaseSessionManagerListener() {
			@Override
			public void onRestoringSession() {
				// Looper.myLooper() returns null on a thread without a Looper, so that case is
				// also posted to the main thread.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(() -> setPTTState(PTTState.ERROR));
				} else {
					setPTTState(PTTState.ERROR);
				}
			}

			@Override
			public void onSigningOut() {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(() -> setPTTState(PTTState.ERROR));
				} else {
					setPTTState(PTTState.ERROR);
				}
			}
		});
	}

	/**
	 * From ERROR only a release (NOT_PRESSED) or a floor grant is accepted, so a new press while
	 * in ERROR leaves the state unchanged. The caller handles a request for the current state
	 * before this check.
	 */
	private static boolean isValidStateTransition(@NonNull final PTTState currentState, @NonNull final PTTState nextState) {
		final boolean result;
		switch (currentState) {
		case ERROR:
			result = nextState == PTTState.NOT_PRESSED ||
					nextState == PTTState.FLOOR_GRANTED;
			break;
		case NOT_PRESSED:
			result = (nextState == PTTState.PRESSED);
			break;
		case PRESSED:
			result = (nextState == PTTState.NOT_PRESSED ||
					nextState == PTTState.FLOOR_GRANTED ||
					nextState == PTTState.ERROR);
			break;
		case FLOOR_GRANTED:
			result = (nextState == PTTState.TRANSMITTING ||
					nextState == PTTState.NOT_PRESSED ||
					nextState == PTTState.ERROR);
			break;
		case TRANSMITTING:
			result = (nextState == PTTState.NOT_PRESSED ||
					nextState == PTTState.ERROR);
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Changes state under the lock and starts or stops the audio source as part of the change.
	 * Listeners are notified outside the lock, so they can call back in. A request for the current
	 * state, or for a transition that isValidStateTransition rejects, changes nothing and notifies
	 * no one.
	 */
	private void setPTTState(@NonNull PTTState newValue) {
		PTTState oldState;
		synchronized (this) {
			oldState = state;
			if (oldState != newValue) {
				if (!isValidStateTransition(state, newValue)) {
					Log.w("State can't be changed from " + state + " to " + newValue);
					return;
				}
				Log.d("PTT state changed from " + state + " to " + newValue);
				state = newValue;

				switch (newValue) {
				case NOT_PRESSED:
				case ERROR:
					audioSource.stop();
					break;
				case PRESSED:
					/* Fall-through */
				case TRANSMITTING:
					// Capture also starts on PRESSED, but onAudioData drops buffers until
					// TRANSMITTING; without permission no capture starts, yet the state still
					// changes.
					if (audioSource.enabled()) {
						audioSource.start(this);
					}
					break;
				default:
					break;
				}
			}
		}
		if (oldState != newValue) {
			for (PTTStateListener listener : listeners) {
				// The target reported belongs to the source holding PTT when the listeners run,
				// which may differ from the holder at the moment the state changed.
				listener.onPttStateChanged(newValue, getPTTTarget(lastDownSource));
			}
		}
	}

	public void addPttInitiator(@NonNull PTTInitiator pttInitiator) {
		if (!initiators.contains(pttInitiator)) {
			initiators.add(pttInitiator);
		}
	}

	public void addPttStateListener(@NonNull PTTStateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Keeps the list in descending priority by inserting before the first lower entry. For
	 * example, with priorities [10, 5], adding 7 passes 10, stops at 5 and gives [10, 7, 5];
	 * adding 1 appends, and adding 5 throws. A source already present is ignored.
	 */
	public void addPttTargetSource(@NonNull PTTTargetSource pttTargetSource) {
		if (!targetSources.contains(pttTargetSource)) {
			// targetSources is ordered highest priority first
			int index = 0;
			for (PTTTargetSource targetSource : targetSources) {
				if (pttTargetSource.getSourcePriority() > targetSource.getSourcePriority()) {
					targetSources.add(index, pttTargetSource);
					return;
				} else if (pttTargetSource.getSourcePriority() == targetSource.getSourcePriority()) {
					throw new IllegalArgumentException(
							"Can't add multiple PTTTargetSources with the same priority: "
									+ targetSource + " & " + pttTargetSource);
				}

				index++;
			}
			targetSources.add(pttTargetSource);
		}
	}

	/*
	* Get the highest priority target for this input source, or null if no source has one.
	* A null input source means the last pressed source.
	*/
	@Nullable
	public PTTTarget getPTTTarget(@Nullable InputSource source) {
		if (source == null) {
			source = lastDownSource;
		}

		for (PTTTargetSource targetSource : targetSources) {
			final PTTTarget result = targetSource.getPTTTarget(source);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public synchronized PTTState getPttState() {
		return state;
	}

	public synchronized boolean isPTTing() {
		return getPttState() == PTTState.FLOOR_GRANTED
				|| getPttState() == PTTState.TRANSMITTING;
	}

	@Override
	@AnyThread
	public void onAudioData(@NonNull short[] buffer, int offset, int length) {
		if (getPttState() == PTTState.TRANSMITTING) {
			mediaProcessor.sendAudioData(buffer, offset, length);
		}
	}

	@Override
	@MainThread
	public void onAudioSourceError(@NonNull Exception e) {
		Log.e("onAudioSourceError(" + e + ")");

		// Any state except NOT_PRESSED leads to ERROR. A manager already in ERROR keeps that
		// state, but its initiators are still asked to stop.
		boolean stop = false;
		synchronized (this) {
			if (getPttState() != PTTState.NOT_PRESSED) {
				setPTTState(PTTState.ERROR);
				stop = true;
			}
		}
		if (stop) {
			for (PTTInitiator ptt : initiators) {
				ptt.stopPTT(getPTTTarget(lastDownSource));
			}
		}
	}

	@MainThread
	public void onButtonPress(InputSource source) {
		Log.d("onButtonPress(" + source + ")");

		boolean downEventAccepted;
		synchronized (this) {
			// A press is accepted only when no source holds PTT; a press from a second source
			// before the first is released is ignored entirely.
			downEventAccepted = (lastDownSource == InputSource.NONE);
			if (downEventAccepted) {
				lastDownSource = source;
			}
		}
		if (downEventAccepted) {
			boolean buttonEventHandled = false;

			if (audioSource.enabled()) {
				// If there are no PTTInitiators, this section is skipped and the button press
				// would not be handled
				for (PTTInitiator initiator : initiators) {
					// |= keeps the result true once any initiator accepts, and every initiator is
					// still called.
					buttonEventHandled |= initiator.startPTT(getPTTTarget(source));
				}
			} else {
				Log.w("Audio source not enabled");
			}

			// PRESSED is set only after the initiators have run; if none accepted, the state then
			// moves to ERROR, which stops the audio source.
			setPTTState(PTTState.PRESSED);

			if (!buttonEventHandled) {
				Log.w("Button press not handled. Target: " + getPTTTarget(source));
				setPTTState(PTTState.ERROR);
			}
		}
	}

	@MainThread
	public void onButtonRelease(InputSource source) {
		Log.d("onButtonRelease(" + source + ")");

		boolean upEventAccepted;
		synchronized (this) {
			// Only the source that pressed, or PROGRAMMATIC_OVERRIDE, can release; for example, a
			// UI release does not end a HW_BUTTON press.
			upEventAccepted = (lastDownSource == source || source == InputSource.PROGRAMMATIC_OVERRIDE);
			if (upEventAccepted) {
				lastDownSource = InputSource.NONE;
			}
		}
		if (upEventAccepted) {
			// NOT_PRESSED is set before the initiators are told to stop, so audio capture ends
			// first; this also leaves ERROR.
			setPTTState(PTTState.NOT_PRESSED);

			boolean buttonEventHandled = false;

			// If there are no PTTInitiators, this section is skipped and the button release would
			// not be handled. Since multiple initiators can set this at a time, it uses |= to ensure
			// that it doesn't get reset to false once set to true
			for (PTTInitiator initiator : initiators) {
				buttonEventHandled |= initiator.stopPTT(getPTTTarget(source));
			}

			if (!buttonEventHandled) {
				Log.w("Button release not handled. Target: " + getPTTTarget(source));
			}
		}
	}

	public void pttFloorDenied(@NonNull PTTTarget target) {
		Log.d("pttFloorDenied(" + target + ")");

		// Floor replies count only when they equal the target of the source currently holding PTT;
		// a reply for any other target is ignored.
		if (target.equals(getPTTTarget(lastDownSource))) {
			setPTTState(PTTState.ERROR);
		}
	}

	public void pttFloorGranted(@NonNull PTTTarget target) {
		Log.d("pttFloorGranted(" + target + ")");

		if (target.equals(getPTTTarget(lastDownSource))) {
			setPTTState(PTTState.FLOOR_GRANTED);
		}
	}

	public synchronized void readyToTransmit() {
		if (getPttState() == PTTState.FLOOR_GRANTED) {
			Log.d("Ready to transmit");
			setPTTState(PTTState.TRANSMITTING);
		} else {
			Log.w("readyToTransmit() called in unexpected state: " + getPttState());
		}
	}

	public void removePttInitiator(@NonNull PTTInitiator pttInitiator) {
		initiators.remove(pttInitiator);
	}

	public void removePttStateListener(@NonNull PTTStateListener listener) {
		listeners.remove(listener);
	}

	public void removePttTargetSource(@NonNull PTTTargetSource targetSource) {
		targetSources.remove(targetSource);
	}
}
