/*
 * Serializes each protocol message into a buffered okio sink and flushes it at once; close
 * releases the sink and ignores any IOException.
 */
package com.zalvidor.wave512.thinclient.sdk.network.io;

import okio.BufferedSink;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.IOException;

public class WtcpMessageSink implements AutoCloseable {

  private final BufferedSink sink;

  public WtcpMessageSink(BufferedSink sink) {
    this.sink = sink;
  }

  public void write(Message message) throws IOException {
    if (message.getType() != Message.Type.MEDIA) {
      Log.v("Sending message: " + message);
    }
    message.writeTo(sink);
    // Without this flush, bytes could sit in the buffer until close.
    sink.flush();
  }

  @Override
  public void close() {
    try {
      sink.close();
    } catch (IOException e) {
      // unused
    }
  }

}
