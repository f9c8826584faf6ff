/*
 * Lists five renderable row kinds, 0 to 4. WSDKContactModel reports CONTACT and WSDKEndpoint
 * reports ENDPOINT from getRenderableType, and the IntDef lets lint flag other ints.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({RenderableTypes.GROUP, RenderableTypes.ENDPOINT, RenderableTypes.CONTACT, RenderableTypes.EVENT,
        RenderableTypes.HEADER})
public @interface RenderableTypes {
    int GROUP = 0;
    int ENDPOINT = 1;
    int CONTACT = 2;
    int EVENT = 3;
    int HEADER = 4;
}
