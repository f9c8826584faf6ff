/*
 * Bridges Bluetooth push-to-talk accessories into the app's PTT, emergency, channel-select, audio
 * and analytics layers. startBluetoothScanning runs an LE scan, then a classic scan, each for ten
 * seconds, with timers on a private handler thread. connectDevice goes through the LE manager with
 * a pairing timeout, or through a BluetoothConnectingThread for classic devices. onDeviceConnected
 * records the device, saves it to preferences, starts a BluetoothConnectedThread when it gets a
 * socket, and notifies status listeners. Incoming button strings go through verifyReceivedData,
 * and session callbacks park the connected device in temporaryDevice until the session controller
 * reports readiness again.
 */
package com.zalvidor.wave512.thinclient.bluetooth.managers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import androidx.annotation.NonNull
import androidx.annotation.Nullable

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothInfoListener
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothClassicReceiver
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothInfoReceiver
import com.zalvidor.wave512.thinclient.bluetooth.threads.BluetoothConnectedThread
import com.zalvidor.wave512.thinclient.bluetooth.threads.BluetoothConnectingThread
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothScanner
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.session.ConnectionCallbackTypes
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveSessionController

import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Implements WaveConnectionCallback so session changes can suspend and restore the Bluetooth link.
 * Implements the emergency listener so an emergency button on the accessory reaches
 * EmergencyButtonPressManager.
 */
class WAVEBluetoothManager(
    @NonNull val pttManager: PTTManager,
    @NonNull private val emergencyButtonPressManager: EmergencyButtonPressManager,
    @NonNull val analyticsManager: AnalyticsManager,
    @NonNull val preferences: WSDKPreferences,
    @NonNull val platformManager: WavePlatformManager,
    @NonNull var context: Context,
    @NonNull val waveAudioManager: WAVEAudioManager
) : WaveConnectionCallback, EmergencyButtonPressManager.EmergencyButtonPressedListener {

    companion object {
        /**
         * 10,000 ms. It is used for the LE scan phase, the classic scan phase and the LE pairing
         * timeout, so a full scan lasts about 20 s.
         */
        private val BLUETOOTH_SCAN_OR_PAIR_TIMEOUT = TimeUnit.SECONDS.toMillis(10)
    }

    /**
     * lateinit: setSessionController must run before onConnectionCallback gets type 1. Otherwise
     * processCellularIdle throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionController: WaveSessionController
    /**
     * PTT press and release are always handed to pttManager on the main looper, whichever thread
     * received the Bluetooth data.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private var bluetoothLEManager = WAVEBluetoothLEManager(this, context)
    private val bluetoothClassicReceiver = BluetoothClassicReceiver(this)
    private val bluetoothClassicScanner = WAVEBluetoothScanner(context)

    private var scanCallbacks: BluetoothScanCallbacks? = null
    /**
     * Scan phase switches and the pairing timeout run on this background looper rather than the
     * main thread.
     */
    private lateinit var bluetoothManagerHandler: Handler

    /**
     * Set by connectDevice and cleared by onDeviceConnected. While set, it is the device reported
     * by the pairing timeout, by stopAllWaveBluetoothRelatedFunction when nothing is connected,
     * and by isPairingWith.
     */
    @Nullable
    var pairingDevice: WAVEBluetoothDevice? = null
    /**
     * Holds a copy of the connected device while the link is torn down for a session event, so
     * processCellularIdle can reconnect it later.
     */
    private var temporaryDevice: WAVEBluetoothDevice? = null
    var isForgotten = false

    init {
        val bluetoothManagerHandlerThread = HandlerThread("BluetoothManagerHandlerThread")
        bluetoothManagerHandlerThread.start()
        bluetoothManagerHandler = Handler(bluetoothManagerHandlerThread.looper)
    }

    /**
     * When Bluetooth PTT is disabled in preferences, a press does not key PTT. It shuts down all
     * Bluetooth handling instead, which also posts a PTT release.
     */
    private fun onBluetoothButtonPress(talk: Boolean) {
        if (preferences.useBluetoothPttEnabled) {
            mainHandler.post(object: Runnable {
                override fun run() {
                    if(talk) {
                        Log.i("Bluetooth PTT pressed")
                        pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
                    } else {
                        Log.i("Bluetooth PTT released")
                        pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
                    }
                }
            })
        } else {
            Log.e("Bluetooth PTT pressed, but Bluetooth PTT is disabled")
            stopAllWaveBluetoothRelatedFunction()
        }
    }

    /**
     * Nothing happens until the session controller reports that channels and endpoints were ever
     * ready. Then the parked copy becomes connectedDevice again, temporaryDevice is cleared, and a
     * reconnect is requested.
     */
    private fun processCellularIdle() {
        if(sessionController.wereChannelsAndEndpointsEverReady()) {
            temporaryDevice?.let {
                val wasDevice = WAVEBluetoothDevice(it)
                connectedDevice = wasDevice
                temporaryDevice = null
                connectDevice(wasDevice)
            }
        }
    }

    /**
     * The copy must be taken before stopAllWaveBluetoothRelatedFunction, because that call nulls
     * connectedDevice and clears the PTT preferences. onDeviceConnected writes those preferences
     * again after the reconnect.
     */
    private fun saveTemporaryBluetoothDeviceData() {
        connectedDevice?.let { temporaryDevice = WAVEBluetoothDevice(it) }
        stopAllWaveBluetoothRelatedFunction()
    }

    /**
     * Clears the listener in all three places that hold it, so neither classic nor LE scanning
     * reports further results.
     */
    fun removeScanningCallback() {
        scanCallbacks = null
        bluetoothClassicReceiver.setScanCallbacks(null)
        bluetoothLEManager.removeCallbacks()
    }

    fun setSessionController(@NonNull sessionController: WaveSessionController) {
        this.sessionController = sessionController
    }

    ///////////////////////////////////
    //Accessors
    ///////////////////////////////////
    private var connectedDevice: WAVEBluetoothDevice? = null
    private var connectingThread: BluetoothConnectingThread? = null
    private var connectedThread: BluetoothConnectedThread? = null
    /**
     * Each single add or remove is synchronized. Iteration is not, which is why
     * notifyOnStatusChanged locks the list itself.
     */
    private val statusListeners = Collections.synchronizedList(mutableListOf<BluetoothStatusListener>())
    /**
     * False when no device is connected.
     */
    val isAudioDeviceConnected: Boolean
        get() = connectedDevice?.isAudioDevice() ?: false

    val isChannelSelectSupported: Boolean
        get() = connectedDevice?.isChannelSelectSupported() ?: false

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, and that case reads as
     * unavailable.
     */
    val isBluetoothAvailable: Boolean
        get() = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false

    /**
     * Also true while the device is parked in temporaryDevice during a session interruption.
     */
    val isBluetoothDeviceConnected: Boolean
        get() = connectedDevice != null || temporaryDevice != null

    @get:NonNull
    val bondedDevices: Set<BluetoothDevice>
        get() {
            // A HashSet, so a device that is both LE-connected and bonded appears once.
            val uniqueDevices = HashSet<BluetoothDevice>()
            uniqueDevices.addAll(bluetoothLEManager.getConnectedLEDevices)
            val btAdapter = BluetoothAdapter.getDefaultAdapter()
            if (btAdapter != null) {
                uniqueDevices.addAll(btAdapter.bondedDevices)
            }

            return uniqueDevices
        }

    ///////////////////////////////////
    //Public Api
    ///////////////////////////////////
    fun startBluetoothScanning(@NonNull listener: BluetoothScanCallbacks) {
        this.scanCallbacks = listener
        listener.onScanningStarted()
        bluetoothClassicReceiver.setScanCallbacks(listener)
        bluetoothLEManager.startBluetoothLEScanning(listener)
        bluetoothManagerHandler.postDelayed(stopBluetoothLEScanStartBluetoothClassicScanRunnable, BLUETOOTH_SCAN_OR_PAIR_TIMEOUT)
    }

    /**
     * Removing both pending runnables keeps a phase from restarting scanning after stop.
     * onScanningStopped fires here even if the classic phase never began.
     */
    fun stopBluetoothScanning() {
        bluetoothLEManager.stopBluetoothLEScanning()
        stopBluetoothClassicScanning()
        bluetoothManagerHandler.removeCallbacks(stopBluetoothLEScanStartBluetoothClassicScanRunnable)
        bluetoothManagerHandler.removeCallbacks(stopBluetoothClassicScanRunnable)
    }

    private val stopBluetoothClassicScanRunnable: Runnable = object: Runnable {
        override fun run() {
            stopBluetoothClassicScanning()
        }
    }

    /**
     * Runs at the end of the LE phase. It hands over to classic discovery and schedules the
     * classic phase's own 10 s stop.
     */
    private val stopBluetoothLEScanStartBluetoothClassicScanRunnable: Runnable = object: Runnable {
        override fun run() {
            bluetoothLEManager.stopBluetoothLEScanning()
            startBluetoothClassicScanning()
            bluetoothManagerHandler.postDelayed(stopBluetoothClassicScanRunnable, BLUETOOTH_SCAN_OR_PAIR_TIMEOUT)
        }
    }

    /**
     * Full teardown: clears the PTT device preferences and disables Bluetooth PTT, then
     * disconnects LE, cancels the threads and releases PTT. autoPairBTDeviceAddress is left
     * unchanged, so autoPairDevice can still target it.
     */
    fun stopAllWaveBluetoothRelatedFunction() {
        Log.i("Stopping all Bluetooth related functions")
        preferences.bluetoothPttDeviceAddress = null
        preferences.bluetoothPttDevice = null
        preferences.useBluetoothPttEnabled = false

        // Captured before nulling so its BluetoothDevice can still be reported, and so the check
        // below knows whether a connection existed.
        val tempConnectedDevice = this.connectedDevice
        connectedDevice = null

        waveAudioManager.bluetoothAudioDeviceDisconnected()

        var tempBluetoothDevice: BluetoothDevice? = null
        // The connected device takes priority over a device still pairing. If neither exists, no
        // DISCONNECTED notification is sent.
        if (tempConnectedDevice != null) {
            tempBluetoothDevice = tempConnectedDevice.getDevice()
        } else if(pairingDevice != null) {
            tempBluetoothDevice = pairingDevice?.getDevice()
        }
        if (tempBluetoothDevice != null) {
            Log.i("Notify Bluetooth disconnected: $tempBluetoothDevice")
            notifyOnStatusChanged(BluetoothStatus.DISCONNECTED, tempBluetoothDevice)
        }
        stopBluetoothScanning()
        bluetoothLEManager.disconnect()
        connectingThread?.cancel()
        connectingThread = null
        // The connected thread is cancelled and audio routing reset only when a device was
        // actually connected.
        if (tempConnectedDevice != null)
        {
            connectedThread?.cancel()
            connectedThread = null
            connectedDevice = null

            platformManager.setAudioRoutingConfig()
        }
        platformManager.clearSpeakerAudioQueue()
        // The release goes through the main looper like a press does, so it queues behind any
        // pending press and PTT does not stay keyed.
        mainHandler.post(object: Runnable {
            override fun run() {
                pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        })
    }

    private fun startBluetoothClassicScanning() {
        // The receiver is registered before discovery starts. stopBluetoothClassicScanning stops
        // discovery and unregisters it in the reverse order.
        bluetoothClassicScanner.setFilters(bluetoothClassicReceiver)
        bluetoothClassicScanner.doBluetoothScanning()
    }

    fun stopBluetoothClassicScanning() {
        bluetoothClassicScanner.stopBluetoothScanning()
        bluetoothClassicScanner.unregisterFilters(bluetoothClassicReceiver)
        scanCallbacks?.onScanningStopped()
        Log.i("Bluetooth Classic Scanning Stopped")
    }

    /**
     * Only a remembered device that is already bonded or bonding is connected; any other bond
     * state is ignored. getRemoteDevice throws IllegalArgumentException on a malformed address,
     * which is logged and dropped.
     */
    fun autoPairDevice() {
        if(isBluetoothAvailable) {
            val autoPairDeviceAddress = preferences.autoPairBTDeviceAddress
            if(autoPairDeviceAddress != null) {
                Log.d("Auto Pair requested on: $autoPairDeviceAddress")

                try {
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    val bluetoothDevice = bluetoothAdapter.getRemoteDevice(autoPairDeviceAddress)
                    Log.d("Found devices bonded state: " + bluetoothDevice.bondState)
                    if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED || bluetoothDevice.bondState == BluetoothDevice.BOND_BONDING) {
                        connectDevice(getWAVEDevice(bluetoothDevice))
                    }
                } catch(e: IllegalArgumentException) {
                    Log.d("Auto pairing on an invalid address: $autoPairDeviceAddress")
                }
            }
        } else {
            Log.d("Auto Pair failed, bluetooth not available")
        }
    }

    /**
     * Does nothing when no device is connected.
     */
    fun reconnectDevice() {
        connectedDevice?.let { connectDevice(it) }
    }

    fun connectDevice(@NonNull device: WAVEBluetoothDevice) {
        // Repeated calls are ignored while the device reports connected or connecting.
        if(!device.isConnected() && !device.isConnecting) {

            Log.d("Connect to Bluetooth device: $device")
            pairingDevice = device
            // Any earlier classic attempt is cancelled so only one connecting thread exists.
            connectingThread?.cancel()
            connectingThread = null

            notifyOnStatusChanged(BluetoothStatus.CONNECTING, device.getDevice())
            if(device.isDeviceLE) {
                bluetoothLEManager.connect(device.getAddress())
                // Removing before posting keeps exactly one 10 s timeout pending per LE attempt.
                bluetoothManagerHandler.removeCallbacks(bluetoothPairTimeoutRunnable)
                bluetoothManagerHandler.postDelayed(bluetoothPairTimeoutRunnable, BLUETOOTH_SCAN_OR_PAIR_TIMEOUT)
            } else {
                connectingThread = BluetoothConnectingThread(this, device.getDevice())
                connectingThread?.start()
            }
        } else {
            Log.d("Connect to Bluetooth device: $device called but device is connected (${device.isConnected()}) or connecting (${device.isConnecting}) ")
        }
    }

    /**
     * If pairingDevice is still set when the timer fires, the attempt is reported DISCONNECTED and
     * the LE link is dropped. onDeviceConnected clears pairingDevice and, for LE devices, removes
     * this runnable.
     */
    private val bluetoothPairTimeoutRunnable: Runnable = object: Runnable {
        override fun run() {
            pairingDevice?.getDevice()?.let {
                Log.d("Bluetooth Pairing timed out $it")
                notifyOnStatusChanged(BluetoothStatus.DISCONNECTED, it)
                bluetoothLEManager.disconnect()
            }
        }
    }

    fun addStatusListener(@NonNull listener: BluetoothStatusListener) {
        // Duplicate registrations are ignored, so each listener is called once per status change.
        if(!statusListeners.contains(listener)) {
            statusListeners.add(listener)
        }
    }

    fun removeStatusListener(@NonNull listener: BluetoothStatusListener) {
        statusListeners.remove(listener)
    }

    fun notifyOnStatusChanged(@NonNull type: BluetoothStatus, @NonNull device: BluetoothDevice) {
        // Listeners run synchronously on the caller's thread while the list lock is held.
        synchronized(statusListeners) {
            for(statusListener in statusListeners) {
                statusListener.onStatusChanged(type, device)
            }
        }
    }

    fun onChannelSelectButtonPress(selectNext: Boolean) {
        Log.d("Channel Select Button pressed, select next channel: $selectNext")
        val intent = Intent()
        // Limiting the broadcast to this package, and to receivers holding the SELECT_CHANNEL
        // permission, keeps other apps from receiving channel-select commands.
        intent.setPackage(context.packageName)
        if(selectNext) {
            intent.action = "com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL"
        } else {
            intent.action = "com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL"
        }

        context.sendOrderedBroadcast(intent, "com.zalvidor.wave512.permission.SELECT_CHANNEL")
    }

    fun onDeviceConnected(@NonNull device: BluetoothDevice) {
        // The socket-less overload is used for LE connections; with a null socket no
        // BluetoothConnectedThread is started.
        onDeviceConnected(null, device)
    }

    fun onDeviceConnected(@Nullable socket: BluetoothSocket?, @NonNull device: BluetoothDevice) {
        Log.d("Bluetooth device connected: $device")
        pairingDevice = null
        connectedDevice = getWAVEDevice(device)

        analyticsManager?.sendBluetoothEnabled()
        device.name?.let { analyticsManager?.sendBluetoothDevice(it) }

        // Falls back to the MAC address when the device has no name.
        preferences.bluetoothPttDevice = device.name ?: device.address
        preferences.bluetoothPttDeviceAddress = device.address
        preferences.autoPairBTDeviceAddress = device.address

        preferences.useBluetoothPttEnabled = true

        WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothConnected()

        // An old reader thread is cancelled before a new one may be started below, so at most one
        // reads data.
        connectedThread?.cancel()
        connectedThread = null

        // The reference is dropped without cancel, so a later teardown does not cancel this
        // thread.
        connectingThread = null

       // A socket means a classic connection, so any LE state is cleared and the LE link is
       // closed.
       if(socket != null) {
           bluetoothLEManager.currentBTLEDevice = null
           bluetoothLEManager.disconnect()
       }

       connectedDevice?.let {
           // LE devices are always reported CONNECTED. A classic device reports LEARNING until it
           // has learned button values.
           if(it.isLearned() || it.isDeviceLE) {
               Log.d("Bluetooth device connected and learned: $device")
               notifyOnStatusChanged(BluetoothStatus.CONNECTED, device)
           } else {
               Log.d("Bluetooth device connected but not learned: $device")
               notifyOnStatusChanged(BluetoothStatus.LEARNING, device)
           }

           if(it.isDeviceLE) {
               bluetoothManagerHandler.removeCallbacks(bluetoothPairTimeoutRunnable)
           } else if(socket != null) {
               connectedThread = BluetoothConnectedThread(this, socket, it)
               connectedThread?.start()
           }
           if(it.isAudioDevice()) {
               waveAudioManager.bluetoothAudioDeviceConnected()
           }
       }
    }

    /**
     * Builds a new wrapper each call, backed by preferences.
     */
    @NonNull
    fun getWAVEDevice(@NonNull device: BluetoothDevice): WAVEBluetoothDevice {
        return WAVEBluetoothDevice(device, preferences)
    }

    override fun onEmergencyButtonPress() {
        emergencyButtonPressManager.onEmergencyPressed(PTTManager.InputSource.BLUETOOTH_BUTTON)
    }

    fun verifyReceivedData(@NonNull data: String) {
        // Checks run in this order and the first prefix match wins. If a press value were a prefix
        // of the release value, release data would still count as release because release is
        // checked first. Data that matches nothing, or arrives with no connected device, is
        // ignored.
        if (verifyReceivedEmergencyData(data)) {
            onEmergencyButtonPress()
        } else if(verifyReceivedReleaseData(data)) {
            onBluetoothButtonPress(false)
        } else if(verifyReceivedPressData(data)) {
            onBluetoothButtonPress(true)
        } else if(verifyReceivedChannelPreviousData(data)) {
            onChannelSelectButtonPress(false)
        } else if(verifyReceivedChannelNextData(data)) {
            onChannelSelectButtonPress(true)
        }
    }

    private fun verifyReceivedPressData(receivedData: String): Boolean {
        Log.i("Received Press data: $receivedData from $connectedDevice")
        // Matches by prefix, so trailing bytes after the stored value are accepted. A null stored
        // value never matches.
        return connectedDevice?.getPressValue()?.let { receivedData.startsWith(it) } ?: false
    }

    private fun verifyReceivedReleaseData(receivedData: String): Boolean  {
        Log.i("Received Release data: $receivedData from $connectedDevice")
        return connectedDevice?.getReleaseValue()?.let { receivedData.startsWith(it) } ?: false
    }

    private fun verifyReceivedEmergencyData(receivedData: String): Boolean  {
        Log.i("Received Emergency data: $receivedData from $connectedDevice")
        return connectedDevice?.getEmergencyValue()?.let { receivedData.startsWith(it) } ?: false
    }

    private fun verifyReceivedChannelNextData(receivedData: String): Boolean  {
        Log.i("Received Select Next Channel data: $receivedData from $connectedDevice")
        return connectedDevice?.getChannelNextValue()?.let { receivedData.startsWith(it) } ?: false
    }

    private fun verifyReceivedChannelPreviousData(receivedData: String): Boolean  {
        Log.i("Received Select Previous Channel data: $receivedData from $connectedDevice")
        return connectedDevice?.getChannelPreviousValue()?.let { receivedData.startsWith(it) } ?: false
    }

    ///////////////////////////////////
    //Information from device
    ///////////////////////////////////
    private val infoReceiver = BluetoothInfoReceiver()
    /**
     * 3,000 ms delay before the signal strength read. Each querySignalStrength call posts a
     * separate read.
     */
    private val deviceInfoReadDelay: Long = TimeUnit.SECONDS.toMillis(3)
    private val infoReceiverHandler = Handler(Looper.getMainLooper())
    private val infoReceiverRunnable = Runnable {
        infoReceiver.readSignalStrength()
    }

    fun querySignalStrength() {
        infoReceiverHandler.postDelayed(infoReceiverRunnable, deviceInfoReadDelay)
    }

    fun queryDeviceInfo(@NonNull context: Context, @NonNull device: WAVEBluetoothDevice, @NonNull callback: BluetoothInfoListener) {
        infoReceiver.setCallback(callback)
        // Above LOLLIPOP_MR1, the overload with TRANSPORT_LE forces an LE GATT connection. Older
        // versions use the three-argument form. autoConnect is false, so the connection is
        // attempted directly.
        infoReceiver.setBluetoothGatt(if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            device.getDevice().connectGatt(context, false, infoReceiver, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.getDevice().connectGatt(context, false, infoReceiver)
        })
    }

    /**
     * The GATT is disconnected before it is closed. Then the receiver's references are nulled so
     * later reads cannot use a closed connection or an old callback.
     */
    fun stopQueryingDeviceInfo() {
        //Close connection
        infoReceiver.bluetoothGatt?.disconnect()
        infoReceiver.bluetoothGatt?.close()

        infoReceiver.setBluetoothGatt(null)
        infoReceiver.setCallback(null)
    }

    fun isPairingWith(@NonNull device: BluetoothDevice): Boolean {
        // Compares MAC address strings. Returns false when nothing is pairing.
        return pairingDevice?.getAddress() == device.address
    }

    override fun onConnectionCallback(type: Int) {
        Log.i("Device connection changed ${ConnectionCallbackTypes.typeToString(type)}")

        // Types 0 and 2 park the connected device and tear the link down. Type 1 restores it once
        // the session is ready, and any other type is ignored.
        when (type) {
            0 -> {
                saveTemporaryBluetoothDeviceData()
            }
            1 -> {
                processCellularIdle()
            }
            2 -> {
                saveTemporaryBluetoothDeviceData()
            }

            else -> {
                //NO OP
            }
        }
    }
}
