package com.zalvidor.wave512.thinclient.media;

import atak.core.NonNullAnnotation;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

public interface MediaProcessor extends PTTManager.PTTStateListener {

    void sendAudioData(@NonNullAnnotation short[] data, int offset, int length);

    void setAllChannelsReady(boolean ready);
}
