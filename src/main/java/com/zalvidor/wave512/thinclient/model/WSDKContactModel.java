/*
 * Holds a contact's display name, username, user type, phone number, endpoint flags and optional
 * location, rendered as RenderableTypes.CONTACT. The name is stored with a leading left-to-right
 * mark added by setName and stripped by getName. setLocation drops a location lying exactly at
 * latitude and longitude zero. WSDKEndpoint can be built from it and takes the stripped name.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;

public class WSDKContactModel extends WSDKRenderable {

    private @Nullable Location location;
    private @NonNull EndpointFlags endpointFlags;

    private String phoneNumber;
    private String username;
    private String userType;

    /**
     * Copies fields from WTCP property info through the other constructor, so the display name and
     * location pass through setName and setLocation.
     */
    public WSDKContactModel(@NonNull WtcpEndpointPropertyInfo wtcpEndpointPropertyInfo) {
        this(wtcpEndpointPropertyInfo.getDisplayName(),
                wtcpEndpointPropertyInfo.getUsername(),
                wtcpEndpointPropertyInfo.getUserType(),
                wtcpEndpointPropertyInfo.getPhoneNumber(),
                wtcpEndpointPropertyInfo.getEndpointFlags(),
                wtcpEndpointPropertyInfo.getLocation()
        );
    }

    /**
     * Uses setName and setLocation rather than direct assignment so the left-to-right mark is
     * added and a zero location is dropped from the start.
     */
    public WSDKContactModel(@NonNull String displayName, @Nullable String username, String userType, @Nullable String phoneNumber, @NonNull EndpointFlags endpointFlags, @Nullable Location location) {
        this.setName(displayName);
        this.username = username;
        this.phoneNumber = phoneNumber;
        this.userType = userType;
        this.endpointFlags = endpointFlags;
        this.setLocation(location);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserType() {
        return userType;
    }

    public void setType(final String userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    /**
     * Prefixes U+200E, the left-to-right mark, so the stored name is one char longer: setting Ana
     * stores the mark followed by Ana.
     */
    @Override
    public void setName(final @NonNull String name) {
        // name is the inherited field, and only getName and setName here account for the prefix.
        this.name = '\u200E' + name;
    }

    @NonNull
    @Override
    public String getName() {
        // Drops the first char, which setName made the mark. An empty name is stored as the mark
        // alone and comes back as an empty string.
        return this.name.substring(1, this.name.length());
    }

    @Override
    public int getRenderableType() {
        return RenderableTypes.CONTACT;
    }
    
    @Override
    public String toString() {
        // Prints the raw field, so the displayed name in the output still carries the mark.
        final StringBuffer sb = new StringBuffer();
        sb.append("RowTitle/DisplayedName=").append(this.name)
        .append(", UserType=").append(this.userType)
        .append(", Username=").append(this.username)
        .append(", PhoneNumber=").append(this.phoneNumber);
        return sb.toString();
    }

    public @NonNull EndpointFlags getEndpointFlags() {
        return endpointFlags;
    }

    public void setEndpointFlags(@NonNull EndpointFlags endpointFlags) {
        this.endpointFlags = endpointFlags;
    }

    public @Nullable Location getLocation() {
        return location;
    }

    /**
     * A location at exactly 0.0 latitude and 0.0 longitude is treated as absent and stored as
     * null, and null stays null.
     */
    public void setLocation(@Nullable Location location) {
        if (location != null && location.latitude() == 0.0 && location.longitude() == 0.0) {
            this.location = null;
        } else {
            this.location = location;
        }
    }
}
