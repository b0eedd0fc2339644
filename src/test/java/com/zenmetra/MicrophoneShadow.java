/*
 * A Robolectric shadow for MediaRecorder whose settings live in static fields shared by every
 * recorder instance.
 */
package com.zenmetra;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's microphone: getMaxAmplitude reports the peak since the last call, which Robolectric
 * leaves at 0. A test sets the peak of the next sound, counts the reads, or makes the microphone
 * busy. As on a device, start needs a prepared recorder and reading the peak a started one.
 */
@Implements(MediaRecorder.class)
public class MicrophoneShadow extends ShadowMediaRecorder {
    static int peak;
    static int reads;
    static boolean busy;

    @Implementation
    protected void start() {
        // The busy check comes first, so a busy microphone fails start even on a prepared
        // recorder.
        if (busy) {
            throw new RuntimeException("start failed: microphone busy");
        }
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start called in state " + getState());
        }
        super.start();
    }

    @Implementation
    protected int getMaxAmplitude() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("getMaxAmplitude called in state " + getState());
        }
        reads++;
        int sound = peak;
        // The peak is read and then cleared, so after 30000 is returned the next read gives 0
        // unless the test sets a new peak.
        peak = 0;
        return sound;
    }
}
