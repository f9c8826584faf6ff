/*
 * Holds one endpoint decoded from a stream: an id, a flag word wrapped in EndpointFlags, and a
 * display name. Ids are lower-cased when stored and alone decide equality. COMPARATOR orders
 * endpoints by display name, and WtcpEndpointInfoList uses it to sort.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

public class WtcpEndpointInfo implements IWtcpReceivable {

    // Compares endpoints based on their display name.
    public static final WtcComparatorPlatform COMPARATOR = new WtcComparatorPlatform() {
        @Override
        public int compare(Object obj1, Object obj2) {
            // Both arguments are cast, so anything other than a WtcpEndpointInfo throws
            // ClassCastException. String.compareTo is case-sensitive, so "Zed" sorts before
            // "adam".
            return ((WtcpEndpointInfo) obj1).mDisplayName.compareTo(((WtcpEndpointInfo) obj2).mDisplayName);
        }
    };

    public static String ID_SELF = "";

    private String mId;

    @NonNull
    private EndpointFlags endpointFlags;

    private String mDisplayName;

    public WtcpEndpointInfo(IWtcMemoryStream reader) {
        loadNetworkToHostOrder(reader);
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, and flags and display names are ignored. Two records for the same
        // id but with different names are still equal.
        if (null != obj && obj instanceof WtcpEndpointInfo) {
            WtcpEndpointInfo rhs = (WtcpEndpointInfo) obj;
            return getId().equals(rhs.getId());
        }
        return false;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @NonNull
    public EndpointFlags getEndpointFlags() {
        return this.endpointFlags;
    }

    public String getId() {
        return mId;
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        setId(reader.readString().trim());
        endpointFlags = EndpointFlags.from(reader.readInt32());
        setDisplayName(reader.readString().trim());
    }

    public void setDisplayName(String name) {
        this.mDisplayName = name;
    }

    public void setId(String id) {
        // Lower-casing here is what lets equals match ids regardless of the case they arrived in.
        this.mId = id.toLowerCase();
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append('{')
            .append("mId=")
            .append(WtcString.quote(mId))
            .append(", " + "endpointFlags=")
            .append(this.endpointFlags)
            .append(", " + "mDisplayName=")
            .append(WtcString.quote(mDisplayName))
            .append('}');
        return s.toString();
    }
}
