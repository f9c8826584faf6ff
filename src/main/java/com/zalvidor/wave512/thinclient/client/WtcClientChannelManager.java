/*
 * Groups a client, its preferences and a ChannelManager, all supplied at construction and fixed
 * thereafter; WtcClientChannel's constructor accepts an instance of this class as its context.
 */
package com.zalvidor.wave512.thinclient.client;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

public class WtcClientChannelManager
{
    @NonNull
    private final WtcClient client;
    @NonNull
    private final WSDKPreferences preferences;
    @NonNull
    private final ChannelManager channelManager;


    /**
     * Stores the three references as given; the NonNull annotations state the contract, but no
     * null check is made here.
     */
    public WtcClientChannelManager(@NonNull WtcClient client,
                                   @NonNull WSDKPreferences preferences,
                                   @NonNull ChannelManager channelManager)
    {
        this.client = client;
        this.preferences = preferences;
        this.channelManager = channelManager;
    }
}
