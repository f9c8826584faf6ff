/*
 * Immutable string identifier for an endpoint, which the nested adapter writes as a single string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Endpoint identifier. */
@AutoValue
public abstract class EndpointId {

  private static final String ENDPOINT_ID_ANY_VALUE = "0";
  private static final String ENDPOINT_ID_ADDRESS_BOOK_VALUE = "0";
  private static final String ENDPOINT_ID_SPC = "0";

  /**
   * AutoValue equality compares value(), so ENDPOINT_ID_ANY, ENDPOINT_ID_ADDRESS_BOOK and SPC
   * equal one another and any ID read as "0".
   */
  public static final EndpointId ENDPOINT_ID_ANY = EndpointId.create(ENDPOINT_ID_ANY_VALUE);
  public static final EndpointId ENDPOINT_ID_ADDRESS_BOOK =
      EndpointId.create(ENDPOINT_ID_ADDRESS_BOOK_VALUE);
  public static final EndpointId SPC = EndpointId.create(ENDPOINT_ID_SPC);

  public static EndpointId create(final String value) {
    return new AutoValue_EndpointId(value);
  }

  public abstract String value();

  /** Endpoint ID adapter. */
  public static class Adapter extends TypeAdapter<EndpointId> {
    @Override
    public EndpointId readFrom(final Message message, final TypeAdapterFactory factory) {
      // Uses the same wire format as EndpointIdAdapter: one string and no other fields.
      return EndpointId.create(message.readString());
    }

    @Override
    public void writeTo(
        final Message message, final EndpointId value, final TypeAdapterFactory factory) {
      message.writeString(value.value());
    }
  }
}
