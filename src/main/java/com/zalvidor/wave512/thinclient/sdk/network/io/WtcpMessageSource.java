/*
 * Reads protocol messages from a buffered byte source and joins multi-part control messages before
 * handing them out. Each readMessage call decodes one message. A control message still marked
 * multi-part is kept in partialMessage, and the next message is read to extend it. Other message
 * types pass straight through without touching that state. The pending part survives across calls,
 * so one instance serves one stream read in order.
 */
package com.zalvidor.wave512.thinclient.sdk.network.io;

import okio.BufferedSource;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.IOException;

public class WtcpMessageSource implements AutoCloseable {

  private final BufferedSource source;

  /**
   * Control message still waiting for more parts; null when no assembly is in progress.
   */
  @Nullable
  private ControlMessage partialMessage;

  public WtcpMessageSource(BufferedSource source) {
    this.source = source;
  }

  @Override
  public void close() {
    try {
      source.close();
    } catch (IOException e) {
      // unused
    }
  }

  public Message readMessage() throws IOException {
    Message receivedMessage = Message.from(source);
    Message result;
    if (receivedMessage.getType() == Message.Type.CONTROL) {
      if (partialMessage != null) {
        ControlMessage controlMessage = (ControlMessage) receivedMessage;
        // On success, the pending message absorbs the new part and becomes the candidate result.
        if (partialMessage.assemble((ControlMessage) receivedMessage)) {
          result = partialMessage;
        } else {
          Log.e("Failed to assemble messages " + partialMessage + " and " + receivedMessage);
          // After a failed join, a single-part message is returned at once and partialMessage is
          // left as it was. A multi-part message starts a new assembly instead.
          if (!controlMessage.isMultiPart()) {
            return receivedMessage;
          }
          partialMessage = controlMessage;
          result = receivedMessage;
        }
      } else {
        result = receivedMessage;
      }
      ControlMessage controlMessage = (ControlMessage) result;
      if (controlMessage.isMultiPart()) {
        // parts still missing
        partialMessage = controlMessage;
        // Each further part is fetched by a nested call, so a message in k parts returns through k
        // nested calls.
        return readMessage();
      }
      partialMessage = null;
    } else {
      result = receivedMessage;
    }

    if (result.getType() != Message.Type.MEDIA) {
      Log.v("Received message: " + result);
    }
    return result;
  }

}
