/*
 * Remembers the endpoint that was last opened and offers it as the push-to-talk target, for every
 * input source alike.
 */
package com.zalvidor.wave512.thinclient.client

import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.ptt.PTTTargetSource
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class EndpointManager : PTTTargetSource {
    private var selectedEndpoint: WSDKEndpoint? = null

    override fun getSourcePriority(): Int = 1

    /**
     * Yields null until an endpoint is opened, or after the open endpoint is cleared by passing
     * null.
     */
    override fun getPTTTarget(source: PTTManager.InputSource): PTTTarget? = selectedEndpoint

    fun setOpenedEndpoint(selectedEndpoint: WSDKEndpoint?) {
        Log.d("Set opened endpoint: $selectedEndpoint")
        this.selectedEndpoint = selectedEndpoint
    }
}
