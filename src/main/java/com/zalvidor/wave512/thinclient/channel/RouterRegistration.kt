/*
 * Subscribes a ChannelManager to router messages reached through a RouterProxy, with one register
 * call per message type. Each subscription moves delivery to the Android main thread before
 * calling into the manager, so these paths touch manager state only from that thread. Credential
 * responses store the chosen profile and rebuild the available channel list. PTT notices fan out
 * to qualifying channels. Property, config, activity and app-event messages are forwarded to
 * matching manager methods.
 */
package com.zalvidor.wave512.thinclient.channel

import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties
import com.zalvidor.wave512.thinclient.util.RouterProxy
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Implements a function type, so an instance can be passed wherever a (RouterProxy) -> Unit
 * callback is expected; its only state is the manager.
 */
internal class RouterRegistration(private val channelManager: ChannelManager) : (RouterProxy) -> Unit {
    override fun invoke(proxy: RouterProxy) {
        // Responses without a selected profile are dropped, so neither the stored profile nor the
        // channel list changes.
        proxy.router.register(SetCredentialsResponse::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { setCredentialsResponse ->
            if (setCredentialsResponse.isProfileSelected) {
                channelManager.preferences.setSelectedProfile(setCredentialsResponse.selectedProfile.profileId())
                val availableChannels = mutableListOf<Channel>()
                setCredentialsResponse.channels().forEach {
                    // Each channel is built from only its id and name; its other ChannelProperties
                    // fields stay unset here until a later properties message updates them.
                    with(it) { availableChannels.add(Channel(ChannelProperties.builder().channelId(channelId()).name(channelName()).build())) }
                }

                // The flag is true only when the configuration value is exactly "Y"; a missing
                // key, an empty value or "y" all give false.
                channelManager.setAvailableChannels(availableChannels, setCredentialsResponse.configurationInfo()["authorized_use_screen.enabled"]?.isNotEmpty() == true && setCredentialsResponse.configurationInfo()["authorized_use_screen.enabled"] == "Y")
            }
        }
        proxy.router.register(PTTUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { pttUnsolicited ->
            channelManager.availableChannels.values.forEach {
                // Only channels that are both activated and able to transmit receive the event,
                // each with the same channel-to-code map and the flag set to true.
                if (it.isActivated && it.properties.canTransmit()) {
                    channelManager.onChannelOperationPushToTalk(it, pttUnsolicited.channelsAndAssociatedCodes(), true)
                }
            }
        }
        // Solicited and unsolicited property messages go to the same manager call, so the manager
        // cannot tell which kind it received.
        proxy.router.register(GetChannelPropertiesResponse::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { getChannelPropertiesResponse -> channelManager.channelPropertiesUpdated(getChannelPropertiesResponse.channelId(), getChannelPropertiesResponse.channelProperties()) }
        proxy.router.register(GetChannelPropertiesUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { getChannelPropertiesUnsolicited -> channelManager.channelPropertiesUpdated(getChannelPropertiesUnsolicited.channelId(), getChannelPropertiesUnsolicited.channelProperties()) }
        proxy.router.register(ConfigChangeUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { configChangeUnsolicited -> channelManager.onConfigChange(configChangeUnsolicited) }
        // Activity notices and activity responses likewise share one manager call, passing only
        // the channel id and endpoints.
        proxy.router.register(ChannelActivityUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { channelActivityUnsolicited -> channelManager.onChannelActivity(channelActivityUnsolicited.channelId(), channelActivityUnsolicited.endpoints()) }
        proxy.router.register(ChannelActivityResponse::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { channelActivityResponse -> channelManager.onChannelActivity(channelActivityResponse.channelId(), channelActivityResponse.endpoints()) }
        // Unlike the handlers above, this one passes the whole message object on rather than
        // unpacking its fields.
        proxy.router.register(AppEventUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(channelManager::onAppEvent)
    }
}
