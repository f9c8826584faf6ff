/*
 * Models an endpoint that implements PTTTarget and renders as RenderableTypes.ENDPOINT. It can be
 * built from protocol endpoint info, WTCP property info, a contact model or raw fields, and every
 * constructor funnels into the nine-argument one, which applies the user type default and the
 * location rule. Identity rests on the identifier alone: equals compares it exactly, while
 * hashCode hashes a lowercased form and caches the result until setIdentifier clears it. Each
 * instance keeps its own synchronized set of filter ids that can change after construction, and
 * the speaking flag is updated by rebuilding the flags object.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpUserType;
import com.zalvidor.wave512.thinclient.ptt.PTTTarget;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WSDKEndpoint extends WSDKRenderable implements PTTTarget {
    /**
     * Hashcode is cached
     */
    private int hash;

    private String phoneNumber;
    private String username;
    private String userType;
    /**
     * May be null, as when the endpoint is built from a contact model.
     */
    private Disposition disposition;
    private @Nullable Location location;
    private @Nullable String name;
    /**
     * Sole basis of equals and hashCode. It is null when the endpoint is built from a contact
     * model.
     */
    private @Nullable String identifier;
    /**
     * This instance's own set, wrapped so that single calls are synchronized. Constructors copy
     * ids into it rather than keeping the caller's set.
     */
    private final Set<Integer> filters = Collections.synchronizedSet( new HashSet<>( ) );
    @NonNull
    private EndpointFlags endpointFlags;

    /**
     * Missing properties fall back to defaults: an empty display name and call alias, UNKNOWN
     * disposition, null location and user type 2. The call alias fills the phone number slot and
     * the endpoint name fills the username slot.
     */
    public WSDKEndpoint(@NonNull EndpointPropInfo endpointPropInfo) {
        this(endpointPropInfo.endpointInfo().endpointId().value(),
                endpointPropInfo.properties() != null && endpointPropInfo.properties().displayName() != null ? endpointPropInfo.properties().displayName() : "",
                endpointPropInfo.properties() != null && endpointPropInfo.properties().callAlias() != null ? endpointPropInfo.properties().callAlias(): "",
                endpointPropInfo.endpointInfo().endpointName(),
                endpointPropInfo.properties()  != null && endpointPropInfo.properties() .disposition() != null ? endpointPropInfo.properties() .disposition() : Disposition.UNKNOWN,
                endpointPropInfo.properties() != null ? endpointPropInfo.properties().location() : null,
                endpointPropInfo.endpointInfo().endpointFlags(),
                endpointPropInfo.properties() != null && endpointPropInfo.properties().userType() != null ? endpointPropInfo.properties().userType() : "2");
    }

    /**
     * Same as the next constructor but with no filter ids.
     */
    public WSDKEndpoint( final WtcpEndpointPropertyInfo wtcpEndpointPropertyInfo ) {

        this( wtcpEndpointPropertyInfo, null );
    }

    public WSDKEndpoint( final WtcpEndpointPropertyInfo wtcpEndpointPropertyInfo, Set<Integer> filterIDs ) {

        this( wtcpEndpointPropertyInfo.getId( ),
                wtcpEndpointPropertyInfo.getDisplayName( ),
                wtcpEndpointPropertyInfo.getPhoneNumber( ),
                wtcpEndpointPropertyInfo.getUsername( ),
                wtcpEndpointPropertyInfo.getDisposition( ),
                wtcpEndpointPropertyInfo.getLocation(),
                wtcpEndpointPropertyInfo.getEndpointFlags(),
                filterIDs,
                wtcpEndpointPropertyInfo.getUserType( ) );
    }

    /**
     * Builds an endpoint with no identifier, disposition or filters. getName hands over the name
     * without its left-to-right mark, and the null identifier makes equals true only for this same
     * instance and makes hashCode 0.
     */
    public WSDKEndpoint( final WSDKContactModel wsdkContactModel ) {

        this(null, wsdkContactModel.getName(), wsdkContactModel.getPhoneNumber(), wsdkContactModel.getUsername(), null, wsdkContactModel.getLocation(), wsdkContactModel.getEndpointFlags(), null, wsdkContactModel.getUserType());
    }

    public WSDKEndpoint( final @Nullable String identifier, final @NonNull String name, final String phoneNumber, final String username, @NonNull EndpointFlags endpointFlags, final String userType ) {

        this( identifier, name, phoneNumber, username, null, null, endpointFlags, null, userType);
    }

    public WSDKEndpoint(@Nullable String identifier, @NonNull String name, String phoneNumber, String username, Disposition disposition, Location location, @NonNull EndpointFlags endpointFlags, String userType) {

        this( identifier, name, phoneNumber, username, disposition, location, endpointFlags, null, userType);
    }

    /**
     * Location goes through setLocation, so Location.NONE becomes null, and a null user type
     * defaults to 2. hash stays 0 until the first hashCode call.
     */
    public WSDKEndpoint(@Nullable String identifier, @NonNull String name, String phoneNumber, String username, Disposition disposition, Location location, @NonNull EndpointFlags endpointFlags, Set<Integer> filters, String userType) {
        this.name = name;
        this.identifier = identifier;
        this.phoneNumber = phoneNumber;
        this.username = username;
        this.disposition = disposition;
        this.setLocation(location);
        this.userType = userType != null ? userType : "2";
        // Copies the given ids, so later changes to the caller's set do not reach this endpoint.
        // Null or empty input leaves the set empty.
        if( filters != null && filters.size( ) > 0 ) {

            this.filters.addAll( filters );
        }
        this.endpointFlags = endpointFlags;
    }

    /**
     * Returns the stored name as is. Unlike WSDKContactModel, no prefix is added or stripped.
     */
    @Override
    public @Nullable String getName( ) {

        return name;
    }

    @Override
    public void setName(@Nullable String name ) {

        this.name = name;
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

    public void setUserType(final String userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public Disposition getDisposition() {
        return disposition;
    }

    public void setDisposition(Disposition disposition) {
        this.disposition = disposition;
    }

    /**
     * Equal only to the same instance, or to another object of exactly this class whose identifier
     * matches case-sensitively. A null identifier on this side makes every other object unequal.
     */
    @Override
    public boolean equals( Object o ) {

        if( this == o ) {

            return true;
        }

        if( o == null || getClass( ) != o.getClass( ) ) {

            return false;
        }

        WSDKEndpoint that = ( WSDKEndpoint ) o;

        if( identifier == null ){

            return false;
        }

        if( ! identifier.equals( that.identifier ) ) {

            return false;
        }

        return true;
    }

    public void addFilterID( final int filterID ) {

        this.filters.add( filterID );
    }

    /**
     * The int is boxed, so Set.remove drops the matching id, and an id that is not present is
     * ignored.
     */
    public void removeFilterID( final int filterID ) {

        this.filters.remove( filterID );
    }

    /**
     * Adds to the existing ids without clearing them.
     */
    public void addFilterIDs( final @NonNull Set< Integer > filterIDs ) {
        this.filters.addAll( filterIDs );
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter this endpoint. Iterating
     * it needs a synchronized block on the set, as Collections.synchronizedSet requires.
     */
    public Set< Integer >  getFitlerIDs( ) {

        return this.filters;
    }

    /**
     * Goes through the main constructor, so the copy gets its own filter set with the same ids.
     * The location, flags and disposition objects are shared, and the copy computes its hash
     * afresh.
     */
    public WSDKEndpoint getCopyOfThis( ) {

        return new WSDKEndpoint( this.identifier, this.name, this.phoneNumber, this.username, this.disposition, this.location, this.endpointFlags, this.filters, this.userType );
    }

    public String getIdentifier( ) {

        return this.identifier;
    }

    /**
     * Clearing the cached hash makes the next hashCode use the new identifier. Changing the
     * identifier while the endpoint sits in a hashed collection leaves it filed under the old
     * hash.
     */
    public void setIdentifier( final @NonNull String identifier ) {

        this.identifier = identifier;

        hash = 0;
    }

    @Override
    public int getRenderableType() {
        return RenderableTypes.ENDPOINT;
    }

    /**
     * Falls back from name to phone number to identifier, then to an empty string, and only a null
     * value moves on. An empty name from the EndpointPropInfo constructor is therefore returned
     * even when a phone number exists, while a null name, null phone number and identifier abc
     * give abc.
     */
    public @NonNull String getDisplayName( ) {

        String displayName = "";
        if( this.name != null ) {

            displayName = this.name;
        }
        else if( this.phoneNumber != null ) {

            displayName = this.phoneNumber;
        }
        else if( this.identifier != null ) {

            displayName = this.identifier;
        }
        return displayName;
    }

    /**
     * Computes lazily and caches the result in hash, using 0 to mean not yet computed. A null or
     * empty identifier yields 0 on every call.
     */
    @Override
    public int hashCode( ) {

        if( hash == 0 ) {

            if( this.identifier != null && this.identifier.length( ) > 0 ) {

                StringBuilder stringBuilder = new StringBuilder(this.identifier);

                for( int i = 0; i < stringBuilder.length( ); i++ ) {

                    // Upper-casing then lower-casing each char makes the hash ignore case, so ABC
                    // and abc both hash as abc. Equal endpoints match exactly, so they still get
                    // equal hashes.
                    stringBuilder.setCharAt(i, Character.toLowerCase(Character.toUpperCase(stringBuilder.charAt(i))));
                }

                hash = stringBuilder.toString().hashCode();
            }
        }
        return hash;
    }
    
    public @NonNull String toString() {
        StringBuilder msg = new StringBuilder();
        msg.append("WSDKEndpoint=[");
        msg.append("username=").append(username).append(", ");
        msg.append("name=").append(name).append(", ");
        msg.append("identifier=").append(identifier).append(", ");
        msg.append("phoneNumber=").append(phoneNumber).append(", ");
        msg.append("userType=").append(WtcpUserType.toString(userType)).append(", ");
        msg.append("disposition=").append(disposition).append(", ");
        msg.append("endpointFlags=").append(endpointFlags).append(", ");
        msg.append("location=").append(location).append(", ");
        msg.append("filters=").append(filters);
        msg.append("]");
        return msg.toString();
    }

    /**
     * Reads the boxed Boolean straight from the current flags object.
     */
    public Boolean isSelf( ) {

        return this.endpointFlags.isSelf( );
    }

    public Boolean isSpeaking( ) {

        return this.endpointFlags.isSpeaking( );
    }

    /**
     * Builds a new flags object from the current one with only speaking changed and swaps it in.
     * Anyone holding the old flags object keeps the old value.
     */
    public void setIsSpeaking( final Boolean isSpeaking ) {

        this.endpointFlags = this.endpointFlags.toBuilder().speaking( isSpeaking ).build();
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
     * Compares by identity with Location.NONE and stores null for it. Unlike WSDKContactModel, a
     * location at 0.0, 0.0 is kept.
     */
    public void setLocation(@Nullable Location location) {
        if( location == Location.NONE ) {
            this.location = null;
        } else {
            this.location = location;
        }
    }
}
