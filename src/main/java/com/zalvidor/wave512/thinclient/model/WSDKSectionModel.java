/*
 * Mutable holder pairing a header with a raw, untyped ArrayList. Both are null until set, and the
 * getter returns the stored list itself rather than a copy.
 */
package com.zalvidor.wave512.thinclient.model;

import java.util.ArrayList;

public class WSDKSectionModel
{

    private String header;

    private ArrayList listModel;

    public String getHeader()
    {
        return header;
    }

    public ArrayList getListModel()
    {
        return listModel;
    }

    public void setHeader( String mHeader )
    {
        this.header = mHeader;
    }

    public void setListModel( ArrayList listModel )
    {
        this.listModel = listModel;
    }
}
