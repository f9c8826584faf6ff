/*
 * Describes one endpoint's properties, either decoded from a stream or built directly through the
 * long constructor. Decoding reads a fixed header of identifier, flag word and username. It then
 * reads string pairs, and saveInformation uses each key to pick which optional field its value
 * fills; unknown keys are dropped. The flag word is wrapped in EndpointFlags, and the is...
 * methods read from it, so speaking, emergency, gone, self and visible state comes from the flags
 * rather than from the pairs.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;

public class WtcpEndpointPropertyInfo implements IWtcpReceivable {

    @Nullable
    private String frequency;
    private String identifier;
    @Nullable
    private Disposition disposition;
    @Nullable
    private Location location;
    @Nullable
    private String displayName;
    private String phoneNumber;
    private String username;
    private String userType;
    @Nullable
    private String encrypted;
    @NonNull
    private EndpointFlags endpointFlags;

    public WtcpEndpointPropertyInfo(IWtcMemoryStream reader) {
        loadNetworkToHostOrder(reader);
    }

    /**
     * Builds an instance without a stream. displayId is stored as given, not lower-cased as setId
     * would do. frequency stays null because no parameter sets it.
     */
    public WtcpEndpointPropertyInfo(String displayId,
                                    int flags,
                                    @Nullable Disposition disposition,
                                    @Nullable Location location,
                                    @Nullable String displayName,
                                    @Nullable String phoneNumber,
                                    @Nullable String username,
                                    @Nullable String userType,
                                    @Nullable String encrypted) {
        this.identifier = displayId;
        this.endpointFlags = EndpointFlags.from(flags);
        this.disposition = disposition;
        this.location = location;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.username = username;
        this.userType = userType;
        this.encrypted = encrypted;
    }

    /**
     * Keys match exactly and are case-sensitive, so "n" or "loc" fall through the switch and are
     * ignored, as is any unlisted key. When a key repeats, the later value overwrites the earlier
     * one. The disposition, user type and location values are converted from the raw string by
     * their own helpers, so those helpers' parsing rules apply here.
     */
    private void saveInformation(@NonNull String infoName, @NonNull String infoValue) {
        switch (infoName) {
            case "N":
                this.displayName = infoValue;
                break;
            case "CallAlias":
                this.phoneNumber = infoValue;
                break;
            case "D":
                this.disposition = Disposition.get(infoValue);
                break;
            case "Type":
                this.userType = WtcpUserType.getUserTypeForValue(infoValue);
                break;
            case "LOC":
                this.location = Location.deserialize(infoValue);
                break;
            case "FRQ":
                this.frequency = infoValue;
                break;
            case "RFEnc":
                this.encrypted = infoValue;
                break;
        }
    }

    @Nullable
    public String getDisplayName() {
        return this.displayName;
    }

    @Nullable
    public Disposition getDisposition() {
        return this.disposition;
    }

    @Nullable
    public String getEncryptedSecureValue() {
        return this.encrypted;
    }

    /**
     * @return Endpoint Flags
     */
    @NonNull
    public EndpointFlags getEndpointFlags() {
        return endpointFlags;
    }

    @Nullable
    public String getFrequency() {
        return this.frequency;
    }

    public String getId() {
        return this.identifier;
    }

    @Nullable
    public Location getLocation() {
        return this.location;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Nullable
    public String getUserType() {
        return this.userType;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * This and the next four checks delegate to endpointFlags, which both constructors assign.
     */
    public boolean isGone() {
        return this.endpointFlags.isGone();
    }

    public boolean isInEmergency() {
        return this.endpointFlags.isEmergencyTx();
    }

    public boolean isSelf() {
        return this.endpointFlags.isSelf();
    }

    /**
     * @return true if the endpoint is speaking, otherwise false
     */
    public boolean isSpeaking() {
        return this.endpointFlags.isSpeaking();
    }

    public boolean isVisible() {
        return this.endpointFlags.isVisible();
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // The identifier is trimmed but not lower-cased, because this line bypasses setId.
        identifier = reader.readString().trim();

        endpointFlags = EndpointFlags.from(reader.readInt32());

        // The username comes from the fixed header, not from the key-value pairs, so no pair key
        // can change it.
        username = reader.readString().trim();
        // The count covers keys and values, so there are half as many pairs.
        WtcInt16 kvpSize = new WtcInt16(reader.readInt16());

        // Integer division drops an odd leftover: a count of 7 reads 3 pairs, which is 6 strings.
        // Fields whose keys never appear keep the values they already had.
        for (int i = 0; i < kvpSize.value / 2; i++) {
            String infoName = reader.readString().trim();
            String infoValue = reader.readString().trim();
            saveInformation(infoName, infoValue);
        }
    }

    public void setDisplayName(@Nullable String name) {
        this.displayName = name;
    }

    public void setDisposition(Disposition disposition) {
        this.disposition = disposition;
    }

    /**
     * The only path that lower-cases the identifier; decoding and the long constructor store it as
     * received.
     */
    public void setId(String id) {
        this.identifier = id.toLowerCase();
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
    }

    public void setPhoneNumber(String number) {
        this.phoneNumber = number;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // userType is rendered through WtcpUserType.toString rather than printed as the stored
        // string.
        return "WtcpEndpointPropertyInfo=[username=" + username +
                ", identifier=" + identifier +
                ", disposition=" + disposition +
                ", displayName=" + displayName +
                ", phoneNumber=" + phoneNumber +
                ", userType=" + WtcpUserType.toString(userType) +
                ", location=" + location +
                ", encrypted=" + encrypted +
                ", frequency=" + frequency +
                ", flags=" + this.endpointFlags + "]";
    }
}
