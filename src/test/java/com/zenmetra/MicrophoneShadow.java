package com.zenmetra;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's microphone: getMaxAmplitude reports the peak since the last call, which Robolectric
 * leaves at 0. A test sets the peak of the next sound.
 */
@Implements(MediaRecorder.class)
public class MicrophoneShadow extends ShadowMediaRecorder {
    static int peak;

    @Implementation
    protected int getMaxAmplitude() {
        int sound = peak;
        peak = 0;
        return sound;
    }
}
