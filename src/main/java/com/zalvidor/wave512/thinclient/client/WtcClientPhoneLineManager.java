/*
 * Keeps the configured phone lines, sends activation requests for them through the stack, and
 * turns the infrastructure's replies into listener callbacks. When a line is activated, its
 * transaction id is recorded so the later SetActive reply can be matched back to that line. Some
 * replies schedule a one-shot re-activation on a shared Timer, 30 seconds later. A later OK status
 * for the line cancels that pending re-activation. All transaction-id and timer-task bookkeeping
 * happens under syncLock, and reset() stops the timer for good.
 */
package com.zalvidor.wave512.thinclient.client;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.stack.WtcStack;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

@SuppressWarnings({"UnusedDeclaration"})
public class WtcClientPhoneLineManager {

  private static final int REACTIVATE_INTERVAL_SECONDS_DEFAULT = 30 /* SECONDS */;

  /** re-sends the activation request for a phone line */
  private static class ReactivationTimerTask extends TimerTask {

    private final WtcClientPhoneLineManager clientPhoneLineManager;
    private final WtcClientPhoneLine phoneLine;

    ReactivationTimerTask(
        final WtcClientPhoneLineManager clientPhoneLineManager,
        final WtcClientPhoneLine phoneLine) {
      this.clientPhoneLineManager = clientPhoneLineManager;
      this.phoneLine = phoneLine;
    }

    @Override
    public void run() {
      Log.i("run()");
      // The exception is caught here because an uncaught exception in a java.util.Timer task kills
      // the timer thread, and that would stop every later re-activation on it.
      try {
        this.clientPhoneLineManager.activate(phoneLine, true);
      } catch (final Exception x) {
        Log.e("run: EXCEPTION", x);
      }
    }
  }

  private final WtcClient client;
  private final WtcClientListener listener;
  private final Object syncLock = new Object();
  // Keeps the phone line numbers in their configured order, so getPhoneLine(int) can look a line
  // up by its position.
  private final Vector phoneLineNumbers = new Vector();
  // Maps each number to its single WtcClientPhoneLine instance. If a number is configured twice,
  // the index list holds it twice but this map keeps only the last instance created.
  private final Map<String, WtcClientPhoneLine> phoneLines = Collections.synchronizedMap(new HashMap<String, WtcClientPhoneLine>());

  /** transactionId -> phoneLineNumber */
  private final Hashtable<Integer, String> lineActivationTransactionIdToPhoneLine = new Hashtable<>();

  // Holds at most one pending task per line, because reactivationTimerStart cancels the previous
  // task before it adds a new one.
  private final Hashtable<WtcClientPhoneLine, ReactivationTimerTask> reactivationTimerTasks = new Hashtable<>();

  private Timer reactivationTimer;

  private final WtcStack stack;

  WtcClientPhoneLineManager(
      final WtcClient client,
      final WtcClientListener listener,
      final WtcStack stack,
      final WtcpStringList inPhoneLineNumbers) {
    if (client == null || listener == null || stack == null || inPhoneLineNumbers == null) {
      throw new IllegalArgumentException(
          "cannot be null: client="
              + client
              + "\nlistener="
              + listener
              + "\nstack="
              + stack
              + "\nphoneLineNumbers="
              + inPhoneLineNumbers);
    }
    this.client = client;
    this.listener = listener;
    this.stack = stack;
    reactivationTimer = new Timer();
    Object phoneLineNumber;
    // The loop's update clause runs after the body, so each number is first appended to
    // phoneLineNumbers and then given its own WtcClientPhoneLine in phoneLines.
    for (final Enumeration e = inPhoneLineNumbers.elements(); e.hasMoreElements(); this.phoneLines.put(
        (String) phoneLineNumber,
        new WtcClientPhoneLine((String) phoneLineNumber))) {
      this.phoneLineNumbers.addElement((String) (phoneLineNumber = e.nextElement()));
    }
  }

  private void reactivationTimerCancel(final WtcClientPhoneLine phoneLine) {
    Log.i("reactivationTimerCancel(phoneLine=" + phoneLine + ")");
    synchronized (syncLock) {
      final ReactivationTimerTask task = reactivationTimerTasks.remove(phoneLine);
      if (task != null) {
        Log.w("reactivationTimerCancel: task.cancel()");
        task.cancel();
      } else {
        Log.w("reactivationTimerTasks.remove(" + phoneLine + ") returned null!");
      }
    }
  }

  /**
   * Sends a command to <em>activate</em> a phone line instance. The infrastructure will respond with whether the
   * request was accepted or declined.
   * <p>
   * <b>NOTE:</b> the {@link WtcClientListener#onPhoneLineActivated(int, int, WtcClientPhoneLine)} method will be called
   * once the infrastructure reports the phone line as activated.
   * </p>
   *
   * @param phoneLine the {@link WtcClientPhoneLine} instance which you would like activated on the infrastructure
   * @param activate {@code true} to activate given phone line, or {@code false} to deactivate the given phone line.
   * <p>
   * NOTE: when {@code true} is given, the request to activate is sent.<br/>
   * Deactivating a phone line is <em>currently</em> unsupported.<br/>
   * </p>
   * @return {@code true} if the request was successfully sent; {@code false} otherwise.
   * @exception java.lang.UnsupportedOperationException thrown if deactivation requested
   */
  @SuppressWarnings({"SameReturnValue"})
  public boolean activate(final WtcClientPhoneLine phoneLine, final boolean activate) {
    Log.i("activate(phoneLine=" + phoneLine + ", on=" + activate + ")");
    // The line counts as not activated from the moment a request goes out until an OK status
    // arrives in onPhoneLineStatus.
    phoneLine.isActivated = false;
    if (activate) {
      final String phoneLineNumber = phoneLine.getNumber();
      final int transactionId = stack.sendPhoneLineSetActive(phoneLineNumber);
      // A result of -1 means nothing was sent. No transaction is recorded in that case, so no
      // SetActive reply can be matched to this line.
      if (transactionId != -1) {
        synchronized (syncLock) {
          lineActivationTransactionIdToPhoneLine.put(transactionId, phoneLineNumber);
        }
      }
      return (transactionId != -1);
    } else {
      throw new UnsupportedOperationException("phone line deactivation is currently not supported");
    }
  }

  @Nullable
  public EmergencyManager getEmergencyManager() {
    return client.getEmergencyManager();
  }

  @Nullable
  public WtcClientPhoneLine getPhoneLine(final int phoneLineIndex) {
    synchronized (syncLock) {
      // An index outside 0 to size minus 1 returns null instead of throwing, so callers can probe
      // past the end of the list.
      if (phoneLineIndex < 0 ||
              phoneLineIndex >= this.phoneLineNumbers.size()) {
        return null;
      }
      final String phoneLineNumber = (String) this.phoneLineNumbers.elementAt(phoneLineIndex);
      return (phoneLineNumber == null) ? null : getPhoneLine(phoneLineNumber);
    }
  }

  int getPhoneLineCount() {
    return phoneLineNumbers.size();
  }

  /**
   * Called when the infrastructure reports the status of a phone line.
   *
   * @param phoneLineNumber phone line number affected by status change
   * @param errorCode 0 is success, anything else means it didn't work
   */
  void onPhoneLineStatus(final WtcpControlHeader header, @Nullable final String phoneLineNumber, final WtcpErrorCode errorCode) {
    final String label = "onPhoneLineStatus(..., phoneLineNumber=" + WtcString.quote(phoneLineNumber) + ", errorCode=" + errorCode + ")";
    try {
      if (errorCode.isOK()) {
        Log.i("+" + label);
      } else {
        Log.w("+" + label);
      }
      boolean handled = false;
      // A null or unknown number finds no line, so only the generic onPhoneLineStatus callback
      // runs below.
      final WtcClientPhoneLine phoneLine = getPhoneLine(phoneLineNumber);
      if (phoneLine != null) {
        phoneLine.isActivated = errorCode.isOK();
        if (errorCode.isOK()) {
          reactivationTimerCancel(phoneLine);
          if (listener != null) {
            // If the listener returns false, the status is still handed on to the generic
            // onPhoneLineStatus.
            handled = listener.onPhoneLineActivated(
                    header.getOpType(),
                    header.transactionIDAndContinuationBit.getTransactionId(),
                    phoneLine);
          }
        } else {
          // error code 26: retry the activation after a fixed 30 second delay
          final int attemptFailReason = errorCode.getErrorCode();
          // For error 26, handled stays false, so the listener hears about it through the generic
          // onPhoneLineStatus as well as getting the scheduled retry.
          if (attemptFailReason == 26) {
            reactivationTimerStart(phoneLine);
          } else if (listener != null) {
            handled = listener.onPhoneLineDeactivated(
                    header.getOpType(),
                    header.transactionIDAndContinuationBit.getTransactionId(),
                    phoneLine,
                    errorCode);
          }
        }
      }
      if (!handled) {
        if (listener != null) {
          listener.onPhoneLineStatus(
                  header.getOpType(),
                  header.transactionIDAndContinuationBit.getTransactionId(),
                  phoneLineNumber,
                  errorCode);
        }
      }
    } finally {
      if (errorCode.isOK()) {
        Log.i("-" + label);
      } else {
        Log.w("-" + label);
      }
    }
  }

  void onPhoneLinesSetActive(final WtcpControlHeader header, final WtcpErrorCode errorCode) {
    final String label = "onPhoneLinesSetActive(..., errorCode=" + errorCode + ")";
    final boolean isOK = errorCode.isOK();
    try {
      if (isOK) {
        Log.i("+" + label);
      } else {
        Log.w("+" + label);
      }
      final int transactionId = header.transactionIDAndContinuationBit.getTransactionId();
      final WtcClientPhoneLine phoneLine;
      synchronized (syncLock) {
        // The mapping is removed whether or not a line is found. An unknown or duplicate
        // transaction id makes remove return null, getPhoneLine(null) then returns null, and the
        // warning below is logged.
        phoneLine = getPhoneLine(lineActivationTransactionIdToPhoneLine.remove(transactionId));
      }
      if (phoneLine != null) {
        // A re-send is scheduled even on success. It is cancelled only when onPhoneLineStatus
        // later reports the line OK. Other error codes schedule nothing.
        if (errorCode.isOK() || errorCode.getErrorCode() == 26) {
          reactivationTimerStart(phoneLine);
        }
        if (listener != null) {
          // Error codes other than OK and 26 produce no listener callback here; they are only
          // logged.
          if (errorCode.getErrorCode() == 26) {
            listener.onPhoneLineActivatingError(
                    header.getOpType(),
                    header.transactionIDAndContinuationBit.getTransactionId(),
                    phoneLine,
                    errorCode);
          } else if (errorCode.isOK()) {
            listener.onPhoneLineActivated(
                    header.getOpType(),
                    header.transactionIDAndContinuationBit.getTransactionId(),
                    phoneLine);
          }
        }
      } else {
        Log.w("lineActivationTransactionIdToPhoneLine.remove(" + transactionId + ") returned null!");
      }
    } finally {
      if (isOK) {
        Log.i("-" + label);
      } else {
        Log.w("-" + label);
      }
    }
  }

  /** starts timer */
  protected void reactivationTimerStart(final WtcClientPhoneLine phoneLine) {
    Log.i("reactivationTimerStart(phoneLine=" + phoneLine + ")");
    synchronized (syncLock) {
      // syncLock is re-entrant, so taking it again inside reactivationTimerCancel is fine.
      // Cancelling first ensures a line never has two tasks pending at once.
      reactivationTimerCancel(phoneLine);
      // After reset() the timer is null, so no retries are scheduled, although activate can still
      // send requests.
      if (reactivationTimer != null) {
        final ReactivationTimerTask task = new ReactivationTimerTask(this, phoneLine);
        reactivationTimerTasks.put(phoneLine, task);
        // The delay is 30 seconds times 1000, which gives 30000 milliseconds; schedule runs the
        // task only once.
        final int delay = (REACTIVATE_INTERVAL_SECONDS_DEFAULT * 1000);
        Log.w("reactivationTimerStart: reactivationTimer.schedule(task, " + delay + ")");
        reactivationTimer.schedule(task, delay);
      }
    }
  }

  protected void reset() {
    Log.i("reset()");
    synchronized (syncLock) {
      if (reactivationTimer != null) {
        // Timer.cancel discards every task still scheduled, and a cancelled Timer cannot take new
        // tasks, which is why the field is set to null.
        reactivationTimer.cancel();
        reactivationTimer = null;
      }
      reactivationTimerTasks.clear();
      // Clearing this map means a SetActive reply that arrives after reset finds no line and is
      // only logged.
      lineActivationTransactionIdToPhoneLine.clear();
    }
  }

  @Nullable
  public WtcClientPhoneLine getPhoneLine(@Nullable final String phoneLineNumber) {
    // phoneLines wraps a HashMap, which accepts a null key, so a null number simply returns null
    // here.
    return phoneLines.get(phoneLineNumber);
  }

}
