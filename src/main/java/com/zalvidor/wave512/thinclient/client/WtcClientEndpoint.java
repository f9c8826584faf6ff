/*
 * Models one remote endpoint as the client sees it, identified by a channel id and kept current by
 * string key/value property updates. The public constructor seeds the id, flags and display name
 * from a WtcpEndpointInfo. Each later update stores the raw property and copies certain keys into
 * typed fields: location, disposition, phone number, display name, SPC id and user name. A GONE
 * disposition wipes the identity and properties through reset. Equality and hashing use only the
 * channel id, so the id must not change while an instance is held in a hash-based collection.
 */
package com.zalvidor.wave512.thinclient.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WtcClientEndpoint {

  /**
   * Shared by all instances; when true, property updates log the whole map before and after, and
   * log each key/value pair.
   */
  public static boolean VERBOSE_LOGGING;

  /** A token that uniquely identifies this Endpoint on the system */
  private String mChannelId;

  private String mDisplayName;
  private String mUserName;

  private Disposition disposition;

  @Nullable private Location location;
  private String mPhoneNumber;
  private String mSpcId;

  /** Set of property elements */
  private final Map<String, String> mProperties;

  @NonNull private EndpointFlags endpointFlags;

  /**
   * The map is created before reset because reset clears it. The public constructor chains here
   * before filling in its own fields.
   */
  private WtcClientEndpoint() {
    super();
    endpointFlags = EndpointFlags.builder().build();
    mProperties = new ConcurrentHashMap<>();
    reset();
  }

  /**
   * Output has the form title(count)={k:v,...} with quoted keys and values, for example
   * mProperties(2)={"N":"Bob","UN":"bob"}. A comma is added only while another entry follows.
   */
  private static String logMap(final String title, final Map<String, String> map) {
    final Set keySet = map.keySet();
    final Iterator iterator = keySet.iterator();
    final StringBuilder logString = new StringBuilder();
    logString.append(title).append('(').append(keySet.size()).append(")={");
    while (iterator.hasNext()) {
      final String key = (String) iterator.next();
      final String value = map.get(key);
      logString
          .append(WtcString.quote(key))
          .append(':')
          .append(WtcString.quote(value));
      if (iterator.hasNext()) {
        logString.append(',');
      }
    }
    logString.append('}');
    return logString.toString();
  }

  /**
   * Clears identity, flags, properties and the typed mirrors, but leaves mDisplayName and
   * mUserName as they were.
   */
  private void reset() {
    mChannelId = null;
    endpointFlags = EndpointFlags.builder().build();
    mProperties.clear();
    disposition = Disposition.UNKNOWN;
    location = null;
    mPhoneNumber = null;
    mSpcId = null;
  }

  /**
   * Only the channel id is compared, so two endpoints with null ids are equal.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == null || !(o instanceof WtcClientEndpoint)) {
      return false;
    }
    return Objects.equals(mChannelId, ((WtcClientEndpoint) o).mChannelId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mChannelId);
  }

  public String getChannelId() {
    return mChannelId;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  /** The phone number of the endpoint (taken from its call alias), if present. */
  public String getPhoneNumber() {
    return mPhoneNumber;
  }

  /**
   * Returns a fresh map, so changes made by the caller never reach the internal properties.
   */
  public Map<String, String> getProperties() {
    return new ConcurrentHashMap(mProperties);
  }

  public String getPropertyCallAlias() {
    return mProperties.get("CallAlias");
  }

  /**
   * The name of the Endpoint, used for display purposes.
   *
   * @return the name of the Endpoint, used for display purposes.
   */
  public String getPropertyDisplayName() {
    return mProperties.get("N");
  }

  /**
   * Refers the disposition of the Endpoint
   *
   * @return the disposition
   */
  public Disposition getPropertyDisposition() {
    return disposition;
  }

  /**
   * Refers to the SPC ID of this endpoint
   *
   * <p/>(tag: %EP_SPC_ID)
   */
  public String getPropertyEpSpcId() {
    return mProperties.get("%EP_SPC_ID");
  }

  /**
   * The location of the Endpoint
   *
   * @return the location of the Endpoint
   */
  @Nullable public Location getPropertyLocation() {
    return location;
  }

  /**
   * Refers to the unique identifier handle associated with this Endpoint.
   *
   * <p/>(tag: UG)
   */
  public String getPropertyUniqueId() {
    return mProperties.get("UG");
  }

  /**
   * The user name of the Endpoint.
   *
   * @return the user name of the Endpoint.
   */
  public String getPropertyUserName() {
    return mProperties.get("UN");
  }

  public String getUserName() {
    return mUserName;
  }

  /** This attribute shall be true if this endpoint has a call alias or a phone number. */
  public boolean isCallable() {
    // mPhoneNumber is mirrored from CallAlias in updateProperty, so both checks look at the same
    // value unless one was set some other way.
    return !WtcString.isNullOrEmpty(getPropertyCallAlias()) || !WtcString.isNullOrEmpty(mPhoneNumber);
  }

  /** This attribute shall be true if this is a channel endpoint. False otherwise. */
  public boolean isChannelEndpoint() {
    // mSpcId is set only through the %EP_SPC_ID property.
    return !WtcString.isNullOrEmpty(mSpcId);
  }

  /** consider {@link #update(WtcClientEndpoint)} */
  public void setChannelId(final String channelId) {
    // Changing the id also changes equals and hashCode.
    mChannelId = channelId;
  }

  public void setLocationToNull() {
    location = null;
  }

  @Override
  public String toString() {
    // The number after @ comes from hashCode, so it is derived from the channel id and is not an
    // identity hash.
    return WtcString.getShortClassName(this) +
        "@" +
        hashCode() +
        '{' +
        "mChannelId=" +
                WtcString.quote(mChannelId) +
        ", endpointFlags=" +
        endpointFlags +
        ", mDisplayName=" +
        WtcString.quote(mDisplayName) +
        ", mUserName=" +
        WtcString.quote(mUserName) +
        ", mDisposition=" +
        disposition +
        ", mLocation=" +
        location +
        ", mPhoneNumber=" +
        WtcString.quote(mPhoneNumber) +
        ", isCallable()=" +
        isCallable() +
        ", mSpcId=" +
        WtcString.quote(mSpcId) +
        ", isChannelEndpoint()=" +
        isChannelEndpoint() +
        ", mProperties=" +
            toString(mProperties) +
        '}';
  }

  /**
   * @param endpoint update
   */
  public void update(final WtcClientEndpoint endpoint) {
    // Copies id, flags and display name, then merges the source's properties. Keys absent from the
    // source stay as they are. A source "N" property is applied after this line, so it overwrites
    // the display name copied here.
    mChannelId = endpoint.mChannelId;
    endpointFlags = endpoint.endpointFlags;
    mDisplayName = endpoint.mDisplayName;
    updateProperties(endpoint.getProperties());
  }

  /**
   * @param properties add/update in map
   */
  public void updateProperties(final Map<String, String> properties) {
    if (VERBOSE_LOGGING) {
      Log.i("updateProperties: BEFORE " + logMap("mProperties", mProperties));
    }
    // Each entry goes through updateProperty so the typed fields follow it. If the map contains D
    // mapping to GONE, entries applied before it are wiped by reset and entries applied after it
    // survive.
    for (final String key : properties.keySet()) {
      final String value = properties.get(key);
      updateProperty(key, value);
    }
    if (VERBOSE_LOGGING) {
      Log.i("updateProperties: AFTER " + logMap("mProperties", mProperties));
    }
  }

  protected void updateProperty(final String key, final String value) {
    if (VERBOSE_LOGGING) {
      Log.i(
          "updateProperty(key="
              + WtcString.quote(key)
              + ", value="
              + WtcString.quote(value)
              + ")");
    }

    // ConcurrentHashMap rejects null keys and values, so a null here throws NullPointerException
    // before any typed field changes.
    mProperties.put(key, value);

    if ("LOC".equals(key)) {
      // A null or empty LOC keeps the previous location. Only setLocationToNull or reset clears
      // it.
      if (!WtcString.isNullOrEmpty(value)) {
        location = Location.deserialize(value);
      }
    } else if ("D".equals(key)) {
      // When this is GONE, reset clears the "D" entry just stored and sets the disposition to
      // UNKNOWN. Afterwards getPropertyDisposition reports UNKNOWN, not GONE.
      if ((disposition = Disposition.get(value)) == Disposition.GONE) {
        reset();
      }
    } else if ("CallAlias".equals(key)) {
      // The call alias doubles as the phone number that isCallable checks.
      mPhoneNumber = value;
    } else if ("N".equals(key)) {
      mDisplayName = value;
    } else if ("%EP_SPC_ID".equals(key)) {
      mSpcId = value;
    } else if ("UN".equals(key)) {
      mUserName = value;
    }
  }

  /** only fills in properties that are empty here and available in the given Client Endpoint */
  public void updateWithoutOverwriting(final WtcClientEndpoint endpoint) {
    // Fills only the four keys N, UN, CallAlias and %EP_SPC_ID, each only when it is empty here
    // and non-empty in the source. Going through updateProperty keeps the mirrored fields in step,
    // so filling N also sets mDisplayName.
    if (WtcString.isNullOrEmpty(getPropertyDisplayName())
        && !WtcString.isNullOrEmpty(endpoint.getPropertyDisplayName())) {
      updateProperty(
          "N",
          endpoint.getPropertyDisplayName());
    }
    if (WtcString.isNullOrEmpty(getPropertyUserName())
        && !WtcString.isNullOrEmpty(endpoint.getPropertyUserName())) {
      updateProperty(
          "UN",
          endpoint.getPropertyUserName());
    }
    if (WtcString.isNullOrEmpty(getPropertyCallAlias())
        && !WtcString.isNullOrEmpty(endpoint.getPropertyCallAlias())) {
      updateProperty(
          "CallAlias",
          endpoint.getPropertyCallAlias());
    }
    if (WtcString.isNullOrEmpty(getPropertyEpSpcId())
        && !WtcString.isNullOrEmpty(endpoint.getPropertyEpSpcId())) {
      updateProperty(
          "%EP_SPC_ID",
          endpoint.getPropertyEpSpcId());
    }
  }

  /**
   * The properties map starts empty, so getPropertyDisplayName returns null here while
   * getDisplayName already holds the value from initialEndpointInfo.
   */
  public WtcClientEndpoint(final WtcpEndpointInfo initialEndpointInfo) {
    this();
    mChannelId = initialEndpointInfo.getId();
    endpointFlags = initialEndpointInfo.getEndpointFlags();
    mDisplayName = initialEndpointInfo.getDisplayName();
  }

  /**
   * Unlike logMap, this prints raw keys and values wrapped in double quotes with no count. A null
   * value prints as "k":"null".
   */
  private static String toString(final Map map) {
    final Set keySet = map.keySet();
    final Iterator iterator = keySet.iterator();
    final StringBuffer logString = new StringBuffer();
    logString.append('{');
    while (iterator.hasNext()) {
      final String key = (String) iterator.next();
      final String value = (String) map.get(key);
      logString
          .append('"')
          .append(key)
          .append('"')
          .append(':')
          .append('"')
          .append(value)
          .append('"');
      if (iterator.hasNext()) {
        logString.append(',');
      }
    }
    logString.append('}');
    return logString.toString();
  }
}
