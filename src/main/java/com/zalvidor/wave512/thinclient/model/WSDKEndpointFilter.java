/*
 * Describes one endpoint subscription filter of three kinds (SPC, channel activity and address
 * book) and checks its fields when it is built. The full constructor validates filters and anchor
 * info supplied by the caller. The short constructor builds default property lists from the filter
 * ID, with a threshold of 1 and a new anchor info object. After construction the object setters
 * ignore null, and the wasSent flag, switched by setSent and reset, lets callers avoid sending the
 * same filter twice.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

/**
 * Endpoint Filter parsing and validation
 */
public class WSDKEndpointFilter
{
    /**
     * For SPC and address book types the full constructor replaces this with SPC_FILTER_ID or
     * ADDRESS_BOOK_FILTER_ID, so only channel activity filters keep the ID the caller gave.
     */
    private WtcInt16       mFilterID;
    private WtcInt32       mFilterType;
    /**
     * This is 0 for SPC and address book filters. For channel activity filters it holds the given
     * channel, which both constructors reject when it equals the invalid or SPC channel value.
     */
    private WtcInt32       mChannelID;
    private WtcpAnchorInfo mAnchorInfo;
    private WtcpStringList mEndpointPropertiesAndValuesFilter;
    /**
     * Holds semicolon-separated names of endpoint properties, e.g. "CallAlias;LOC;N;Type" for the
     * default SPC and channel filters.
     */
    private String         mEndpointPropertyFilters;
    private WtcInt8        mEndpointChangeNotificationThreshold;
    private String         mEndpointID;
    /**
     * Nothing inside this class reads this flag; callers set it with setSent and clear it with
     * reset.
     */
    private boolean        wasSent = false;  //To prevent resending same filter

    /**
     * These are the filter ID values; the short constructor switches on them to pick its default
     * lists.
     */
    public final static int    SPC_FILTER_ID           = 1;
    public final static int    CHANNEL_FILTER_ID       = 2;
    public final static int    CHANNEL_MAP_FILTER_ID   = 3;
    public final static int    ADDRESS_BOOK_FILTER_ID  = 4;
    /**
     * These are the filter type values; SPC_TYPE and CHANNEL_TYPE share the numbers 1 and 2 with
     * SPC_FILTER_ID and CHANNEL_FILTER_ID.
     */
    public final static int    SPC_TYPE                = 1;
    public final static int    CHANNEL_TYPE            = 2;
    public final static int    ADDRESS_BOOK_TYPE       = 3;
    /**
     * This property name is the key of the SPC property/value pair, and its value is the endpoint
     * ID.
     */
    public final static String IDENTIFIER              = "%EP_SPC_ID";
    public final static String SPEAKING                = "speaking";
    public final static String USER_TYPE               = "Type";
    public final static String CALLALIAS               = "CallAlias";
    public final static String USERNAME                = "UN";
    public final static String DISPLAYNAME             = "N";
    public final static String LOCATION                = "LOC";
    public final static String DISPOSITION             = "D";
    

    /**
     * The checks run in the order type, channel, filter lists, property names, threshold, anchor,
     * so the first one that fails decides the exception. A null channelID with CHANNEL_TYPE throws
     * NullPointerException at the channel check. The filterID argument is used only for channel
     * activity filters.
     */
    public WSDKEndpointFilter( WtcInt16 filterID, WtcInt32 filterType, WtcInt32 channelID,
                               WtcpStringList epPropsValFilter, String epPropsFilter, String epID,
                               WtcInt8 epChangeNotificationThresh, WtcpAnchorInfo anchorInfo )
    {
        if( filterType == null ) {
            throw new NullPointerException( "Filter Type cannot be NULL" );
        }

        //Validate filter type
        switch( filterType.value ) {
            // Any other type value, e.g. 4, throws before any field is set.
            case SPC_TYPE:
            case CHANNEL_TYPE:
            case ADDRESS_BOOK_TYPE:
                break;
            default:
                throw new IllegalArgumentException( "Filter Type must be " + SPC_TYPE + " (SPC), " + CHANNEL_TYPE + " (ChannelActivity)," +
                                                    " or " + ADDRESS_BOOK_TYPE + " (AddressBook)" );
        }

        //Validate ChannelID given FilterType
        if( (filterType.value == CHANNEL_TYPE) &&
            (channelID.value == ChannelManager.INVALID_CHANNEL_ID.value()) ) {
            // Only CHANNEL_TYPE checks the channel, because the other types replace it with 0
            // further down.
            throw new IllegalArgumentException( "Channel Activity Filters cannot be created with a INVALID(-1) channelID" );
        } else if( (filterType.value == CHANNEL_TYPE) &&
                   (channelID.value == ChannelId.SPC().value()) ) {
            throw new IllegalArgumentException( "Channel Activity Filter cannot be set with a ChannelID of 0 (SPC value)" );
        }

        //Validate property and property/value filters are not null
        if( epPropsValFilter == null ) {
            throw new NullPointerException( "Endpoint Properties and Values Filter cannot be NULL" );
        } else if( epPropsFilter == null ) {
            throw new NullPointerException( "Endpoint Properties Filter cannot be NULL" );
        }

        //Check if UserType(type) and DisplayName(N) is included in the property filters
        if( !epPropsFilter.contains( DISPLAYNAME ) && !epPropsFilter.contains( USER_TYPE ) ) {
            // contains is a substring test and the check passes when either name appears, so "UN"
            // on its own is accepted because it contains "N".
            throw new IllegalArgumentException( "Endpoint Property Filters (" + epPropsFilter + ") must " +
                                                "contain DisplayName(" + DISPLAYNAME + ") and UserType(" + USER_TYPE + ")" );
        }

        //If null epID, use the SPC endpoint
        if( epID == null )
        {
            mEndpointID = EndpointId.SPC.value();
        } else {
            mEndpointID = epID;
        }

        if( epChangeNotificationThresh == null ) {
            throw new NullPointerException( "Endpoint Change Notification cannot be NULL" );
        }

        if( anchorInfo == null ) {
            throw new NullPointerException( "Anchor Info object cannot be NULL" );
        }

        // The default branch can't be reached because the type was already validated above.
        switch( filterType.value ) {
            case SPC_TYPE:
                mFilterID = new WtcInt16( SPC_FILTER_ID );
                mChannelID = new WtcInt32( 0 );
                break;
            case CHANNEL_TYPE:
                mFilterID = filterID;
                mChannelID = channelID;
                break;
            case ADDRESS_BOOK_TYPE:
                mFilterID = new WtcInt16( ADDRESS_BOOK_FILTER_ID );
                mChannelID = new WtcInt32( 0 );
                break;
            default:
                break;
        }

        // The caller's objects are stored without copying, so the getters return the same
        // instances.
        mFilterType = filterType;
        //Endpoint properties and values filter
        mEndpointPropertiesAndValuesFilter = epPropsValFilter;
        //Endpoint Property Filters (Filter for names of endpoint properties)
        mEndpointPropertyFilters = epPropsFilter;
        //Endpoint change notification threshold
        mEndpointChangeNotificationThreshold = epChangeNotificationThresh;
        //Anchor Info Object
        mAnchorInfo = anchorInfo;
    }

    //Builds the default property filters for the given filter ID; AnchorInfo starts out empty
    public WSDKEndpointFilter( WtcInt16 filterID, WtcInt32 filterType, WtcInt32 channelID, String epID )
    {
        //Validate filter type
        switch( filterType.value ) {
            // This constructor has no explicit null check, so a null filterType throws
            // NullPointerException when this switch reads its value.
            case SPC_TYPE:
            case CHANNEL_TYPE:
            case ADDRESS_BOOK_TYPE:
                break;
            default:
                throw new IllegalArgumentException( "Filter Type must be " + SPC_TYPE + " (SPC), " + CHANNEL_TYPE + " (ChannelActivity)," +
                                                    " or " + ADDRESS_BOOK_TYPE + " (AddressBook)" );
        }

        //Validate given channelID and filter type combination
        if( (filterType.value == CHANNEL_TYPE) && (channelID.value == ChannelManager.INVALID_CHANNEL_ID.value()) ) {
            // The channel rules match the full constructor; a null channelID with CHANNEL_TYPE
            // throws NullPointerException.
            throw new IllegalArgumentException( "Channel Activity Filters cannot be created with a INVALID(-1) channelID" );
        } else if( (filterType.value == CHANNEL_TYPE) && (channelID.value == ChannelId.SPC().value()) ) {
            throw new IllegalArgumentException( "Channel Activity Filter cannot be set with a ChannelID of 0 (SPC value)" );
        }

        //Only SPC filters keep a given endpoint ID, all others use the SPC endpoint
        if( (filterType.value == SPC_TYPE) && (epID != null) ) {
            // For example, type 2 with epID "42" still stores the SPC endpoint ID, because only
            // type 1 keeps the given value.
            mEndpointID = epID;
        } else {
            mEndpointID = EndpointId.SPC.value();
        }

        StringBuilder filtStrBuilder = new StringBuilder();
        // The anchor info starts as a new object, and setAnchorInfo can replace it later.
        WtcpAnchorInfo anchorInfo = new WtcpAnchorInfo();
        WtcpStringList epPropValFilterList;
        String epPropFilter;
        //Filter ID selects the default property/value and property filters
        switch( filterID.value ) {
            // The switch reads filterID, not filterType, so the two can disagree. For example,
            // SPC_TYPE with CHANNEL_FILTER_ID stores the given channel and the "N", "*" pair.
            case SPC_FILTER_ID:
                mFilterID = new WtcInt16( SPC_FILTER_ID );
                mChannelID = new WtcInt32( 0 );
                // The SPC pair uses the endpoint ID chosen above, so that assignment must happen
                // before this line.
                epPropValFilterList = new WtcpStringList( new String[]{ IDENTIFIER, mEndpointID } );
                epPropFilter = filtStrBuilder.append( CALLALIAS ).append( ";" ).append( LOCATION ).append( ";" )
                                             .append( DISPLAYNAME ).append( ";" ).append( USER_TYPE ).toString();
                break;
            case CHANNEL_FILTER_ID:
                mFilterID = filterID;
                mChannelID = channelID;
                epPropValFilterList = new WtcpStringList( new String[]{ DISPLAYNAME, "*" } );
                epPropFilter = filtStrBuilder.append( CALLALIAS ).append( ";" ).append( LOCATION ).append( ";" )
                                             .append( DISPLAYNAME ).append( ";" ).append( USER_TYPE ).toString();
                break;
            case ADDRESS_BOOK_FILTER_ID:
                mFilterID = filterID;
                mChannelID = new WtcInt32( 0 );
                epPropValFilterList = new WtcpStringList( new String[]{ DISPLAYNAME, "*" } );
                epPropFilter = filtStrBuilder.append( DISPOSITION ).append( ";" ).append( CALLALIAS ).append( ";" )
                                             .append( LOCATION ).append( ";" ).append( DISPLAYNAME ).append( ";" )
                                             .append( USER_TYPE ).toString();
                break;
            default:
                // An unknown filter ID leaves the filter ID, the channel and both filter lists
                // null, so isValidFilter returns false for this object.
                epPropValFilterList = null;
                epPropFilter = null;
                break;
        }

        this.mFilterType = filterType;
        //Endpoint properties and values filter
        this.mEndpointPropertiesAndValuesFilter = epPropValFilterList;
        //Endpoint Property Filters (Filter for names of endpoint properties) - semicolon separated
        this.mEndpointPropertyFilters = epPropFilter;
        //Endpoint change notification threshold
        this.mEndpointChangeNotificationThreshold = new WtcInt8( 1 );
        // This constructor always sets the threshold to 1.
        this.mAnchorInfo = anchorInfo;
    }

    /**
     * Maps a type value to a label used by toString; an unknown value gives e.g. "UNKNOWN
     * TYPE(7)".
     */
    public static String getFilterTypeText( int filterType )
    {
        switch( filterType ) {
            case SPC_TYPE:          return "SPC_TYPE";
            case CHANNEL_TYPE:      return "CHANNEL_TYPE";
            case ADDRESS_BOOK_TYPE: return "ADDRESS_BOOK_TYPE";
            default:                return "UNKNOWN TYPE(" + filterType + ")";
        }
    }

    public WtcpAnchorInfo getAnchorInfo()
    {
        return mAnchorInfo;
    }

    public WtcInt32 getChannelID()
    {
        return mChannelID;
    }

    public WtcInt8 getEndpointChangeNotificationThreshold()
    {
        return mEndpointChangeNotificationThreshold;
    }

    public String getEndpointID()
    {
        return mEndpointID;
    }

    public WtcpStringList getEndpointPropertiesAndValuesFilter()
    {
        return mEndpointPropertiesAndValuesFilter;
    }

    public String getEndpointPropertyFilters()
    {
        return mEndpointPropertyFilters;
    }

    public WtcInt16 getFilterID()
    {
        return mFilterID;
    }

    public WtcInt32 getFilterType()
    {
        return mFilterType;
    }

    //Reset, will allow this filter to be resent
    public void reset()
    {
        this.wasSent = false;
    }

    public void setAnchorInfo( WtcpAnchorInfo mAnchorInfo )
    {
        // A null argument is ignored, so this setter never clears a field. setFilterID and the two
        // filter-list setters below follow the same rule.
        if( mAnchorInfo != null ) {
            this.mAnchorInfo = mAnchorInfo;
        }
    }

    /**
     * Here null becomes the literal string "0", while the constructors substitute
     * EndpointId.SPC.value() for a null ID.
     */
    public void setEndpointID( String epID )
    {
        //If null, set ID to 0
        this.mEndpointID = (epID == null) ? "0" : epID;
    }

    public void setEndpointPropertiesAndValuesFilter( WtcpStringList endpointPropertiesAndValuesFilter )
    {
        if( endpointPropertiesAndValuesFilter != null ) {
            this.mEndpointPropertiesAndValuesFilter = endpointPropertiesAndValuesFilter;
        }
    }

    public void setEndpointPropertyFilters( String endpointPropertyFilters )
    {
        if( endpointPropertyFilters != null ) {
            this.mEndpointPropertyFilters = endpointPropertyFilters;
        }
    }

    public void setFilterID( WtcInt16 filterID )
    {
        if( filterID != null ) {
            this.mFilterID = filterID;
        }
    }

    //Set as sent
    public void setSent()
    {
        this.wasSent = true;
    }

    public boolean isAddressBookFilter()
    {
        return this.mFilterType.value == ADDRESS_BOOK_TYPE;
    }

    public boolean isChannelActivityFilter()
    {
        // Returns true when the stored type value is 2, the number that CHANNEL_FILTER_ID and
        // CHANNEL_TYPE share.
        return this.mFilterType.value == CHANNEL_FILTER_ID;
    }

    public boolean isSPCFilter()
    {
        // Returns true when the stored type value is 1, the number that SPC_FILTER_ID and SPC_TYPE
        // share.
        return this.mFilterType.value == SPC_FILTER_ID;
    }

    public boolean wasSent()
    {
        return wasSent;
    }

    /**
     * This tests only for nulls, not the type and channel rules that the constructors enforce. It
     * is false after the short constructor is given an unknown filter ID.
     */
    public boolean isValidFilter()
    {
        return (this.mFilterID != null) && (this.mFilterType != null) && (this.mChannelID != null) &&
               (this.mEndpointPropertiesAndValuesFilter != null) && (this.mEndpointPropertyFilters != null) &&
               (this.mEndpointChangeNotificationThreshold != null) && (this.mAnchorInfo != null);
    }

    @Override
    @NonNull
    public String toString()
    {
        // The field objects print through their own toString, and the type prints as its label
        // from getFilterTypeText.
        return "WSDKEndpointFilter=[FilterID=" + mFilterID +
               ", FilterType=" + getFilterTypeText( mFilterType.value ) +
               ", ChannelID=" + mChannelID +
               ", EPFilter=[" + mEndpointPropertiesAndValuesFilter +
               "], EPPropFilter=" + mEndpointPropertyFilters +
               ", EndpointID=" + mEndpointID +
               ", EPChangeThreshold=" + mEndpointChangeNotificationThreshold +
               ", AnchorInfo=" + mAnchorInfo;
    }
}
