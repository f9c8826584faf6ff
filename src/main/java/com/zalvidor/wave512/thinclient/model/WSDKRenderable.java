/*
 * Abstract base for named items that report an integer renderable type, leaving every accessor to
 * subclasses.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.NonNull;

public abstract class WSDKRenderable
{
    protected String name;

    public abstract String getName();

    public abstract int getRenderableType();

    public abstract void setName( @NonNull String name );

}
