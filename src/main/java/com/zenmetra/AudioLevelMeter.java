/*
 * Measures microphone loudness with a MediaRecorder that writes to /dev/null, so no audio is kept
 * and only getMaxAmplitude is read. startRecording creates and starts the recorder once,
 * stopRecording stops and releases it, and getAmplitude scales the peak while a recorder exists
 * and returns 0 otherwise.
 */
package com.zenmetra;

import android.media.MediaRecorder;

import java.io.IOException;

public class AudioLevelMeter {
    private MediaRecorder recorder = null;
    private double amplitude = 0;

    public void startRecording(){
        try {
            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile("/dev/null");
                try {
                    recorder.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Failures in prepare are only logged here. If start then throws, the outer catch
                // calls stopRecording to release and clear the recorder.
                recorder.start();
                amplitude = 0;
            }
        }catch (Exception e){
            stopRecording();
        }

    }
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {

            } finally {
                recorder.release();
                recorder = null;
            }

        }
    }
    public double getAmplitude() {
        // getMaxAmplitude gives the peak since the previous call, divided here by 2700.0, so a
        // peak of 27000 yields 10.0.
        if (recorder != null)
            return  (recorder.getMaxAmplitude()/2700.0);
        else
            return 0;
    }
}
