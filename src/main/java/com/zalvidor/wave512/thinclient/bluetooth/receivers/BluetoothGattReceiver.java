/*
 * Drives one LE PTT device connection: on connect it starts service discovery, and on disconnect
 * it tells the LE manager. After a successful discovery it checks the device's services in a fixed
 * order. For the first service found, it builds the matching device model, stores it as the LE
 * manager's current device and hands it the service. Later reads, descriptor writes and
 * notifications go to whatever device the LE manager holds at that moment, and are dropped while
 * it holds none.
 */
package com.zalvidor.wave512.thinclient.bluetooth.receivers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.bluetooth.models.AbstractBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.models.AinaSmartButtonBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.models.AinaVoiceResponderBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.models.OCWEarpieceBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.models.PTTZBTLEDevice;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * The GATT callback of the Bluetooth LE PTT device connection: discovers the services once connected, picks the
 * device model by its service, and hands the reads, descriptor writes and notifications to that model.
 */
public class BluetoothGattReceiver extends BluetoothGattCallback {

    private final WAVEBluetoothManager manager;
    private final WAVEBluetoothLEManager leManager;

    public BluetoothGattReceiver(@NonNull WAVEBluetoothManager manager,
                                 @NonNull WAVEBluetoothLEManager leManager) {
        this.manager = manager;
        this.leManager = leManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Other states, such as connecting or disconnecting, are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d("LE device connected, discovering services: " + gatt.getDevice());
            // Discovery is asynchronous; its result arrives in onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            leManager.onDisconnected();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery leaves the LE manager's current device unchanged and starts no retry
        // here.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e("LE service discovery failed: " + status);
            return;
        }
        BluetoothDevice device = gatt.getDevice();
        // A null name becomes empty so the prefix checks below cannot throw; an unnamed device
        // offering the first service matches neither prefix.
        String name = device.getName() != null ? device.getName() : "";
        BluetoothGattService service;
        AbstractBTLEDevice btleDevice = null;

        // The assignment inside the condition keeps the found service for the model; a device
        // offering several of these services is treated as the first one matched.
        if ((service = gatt.getService(BluetoothLEConstants.INSTANCE.getAINA_SERVICE_UUID())) != null) {
            // For this service the name prefix picks the model; a name with neither prefix leaves
            // btleDevice null and ends at the warning below.
            if (name.startsWith(BluetoothLEConstants.AINA_VOICE_RESPONDER_START_VALUE)) {
                btleDevice = new AinaVoiceResponderBTLEDevice(device, manager.getWaveAudioManager(), leManager);
            } else if (name.startsWith(BluetoothLEConstants.AINA_SMART_BUTTON_START_VALUE)) {
                // goes on by itself once the device is bonded
                leManager.setCurrentBTLEDevice(
                        new AinaSmartButtonBTLEDevice(manager.getContext(), device, leManager, service));
                // Returns before onServiceDiscovered is called, unlike the other models, which get
                // it at the end of this method.
                return;
            }
        } else if ((service = gatt.getService(BluetoothLEConstants.INSTANCE.getPTTZ_SERVICE_UUID())) != null) {
            btleDevice = new PTTZBTLEDevice(device);
        } else if ((service = gatt.getService(BluetoothLEConstants.INSTANCE.getOCW_EARPIECE_SERVICE_UUID())) != null) {
            btleDevice = new OCWEarpieceBTLEDevice(device);
        }

        // Reached when there is no known service or no matching name; the current device is left
        // as it was.
        if (btleDevice == null) {
            Log.w("LE device has no known PTT service: " + device);
            return;
        }
        // Set before the model's onServiceDiscovered, so GATT callbacks it triggers already find
        // it as the current device.
        leManager.setCurrentBTLEDevice(btleDevice);
        btleDevice.onServiceDiscovered(leManager, service);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        AbstractBTLEDevice btleDevice = leManager.getCurrentBTLEDevice();
        if (btleDevice != null) {
            btleDevice.onCharacteristicRead(leManager, gatt, characteristic, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        AbstractBTLEDevice btleDevice = leManager.getCurrentBTLEDevice();
        if (btleDevice != null) {
            btleDevice.onDescriptorWrite(leManager, gatt, descriptor, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        AbstractBTLEDevice btleDevice = leManager.getCurrentBTLEDevice();
        if (btleDevice != null) {
            // Unlike reads and descriptor writes, which get the LE manager, notifications are
            // handed the manager's PTT manager.
            btleDevice.onCharacteristicChanged(gatt, characteristic, manager.getPttManager());
        }
    }
}
