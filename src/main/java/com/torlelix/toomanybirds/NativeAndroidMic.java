/*
 * Captures microphone audio on a background thread and hands each chunk it reads to the game
 * runner as a Base64 string inside an async event map. The game calls BeginRecord, PauseRecording
 * and StopRecord, which create, pause or end the one Recorder held in the recorder field. Activity
 * lifecycle callbacks pause and resume that Recorder unless the game has already paused it, which
 * wasPaused tracks. The Recorder thread owns the AudioRecord. It polls volatile stopped and paused
 * flags, stops and restarts capture around pauses, and on exit releases the device and posts a
 * stopped event. setStatics lets the game supply its own constant values, which BeginRecord
 * compares its arguments against.
 */
package com.torlelix.toomanybirds;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

public class NativeAndroidMic extends RunnerSocial
{

public static int AUDIO_MONO = 0;
public static int AUDIO_STEREO = 1;
public static int TYPE_u8 = 0;
public static int TYPE_s16 = 1;

private final int EVENT_OTHER_SOCIAL = 70;

public static boolean show_debug = false;
public boolean mTestMode = true;
public Recorder recorder = null;
public boolean wasPaused = false;

/**
 * Game values arrive as doubles, so each one is truncated to int before it is stored.
 */
public void setStatics(double audioMono, double audioStereo, double typeU8, double typeS16)
    {

        AUDIO_MONO = (int)audioMono;
        AUDIO_STEREO = (int)audioStereo;
        TYPE_u8 = (int)typeU8;
        TYPE_s16 = (int)typeS16;

    }


    @Override
    public void Init()
    {      
            ShowDebug("==========================================================");
            ShowDebug("Native audio recording  extension successfully loaded!");

    }

    public void set_debug_output(double output)
    {
        // Treats the double as a boolean with 0.5 as the cut-off, so 1.0 turns logging on and 0.0
        // turns it off.
        if (output >= 0.5)
            show_debug = true;
        else    
            show_debug = false;
    }

    public static void ShowDebug(String mess)
    {
        if(show_debug)
    {
            Log.i("yoyo", mess);
    }
    }

    /**
     * Only signals the thread to end; the thread itself stops and releases the AudioRecord on its
     * next loop pass. Clearing wasPaused lets lifecycle pausing apply to the next recording.
     */
    public void StopRecord() {
        if (recorder != null) {
            recorder.close();
            recorder = null;
            wasPaused = false;
        }
    }

    public double IsRecording() {
        return recorder != null ? 1.0 : 0.0;
    }

    /**
     * Values above 0.5 pause and the rest resume. wasPaused remembers a pause requested by the
     * game, so onPause and onResume leave it alone. With no recording this does nothing.
     */
    public void PauseRecording(double pause) {
        if (recorder != null) {
            recorder.pause(pause > 0.5);
            wasPaused = pause > 0.5;
        }
    }

    /**
     * Stopping first means this object holds at most one Recorder, though the old thread may still
     * be finishing when the new one starts. Returns 1.0 even if the device later fails to start;
     * that failure shows up only as a stopped event.
     */
    public double BeginRecord(double format, double sampleRate, double channelType) {
        StopRecord();

        // Any format other than TYPE_u8 becomes 16-bit.
        int recordFormat = (int)format == TYPE_u8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // Any value other than AUDIO_MONO selects stereo.
        int channelTypeFormat = (int)channelType == AUDIO_MONO ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

        recorder = new Recorder((int)sampleRate, recordFormat, channelTypeFormat);

        return 1.0;
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy() {
        StopRecord();
    }

    @Override
    public void onPause() {
        // Skipped when the game paused the recording, so the matching onResume won't unpause it.
        if (recorder != null && !wasPaused) {
            recorder.pause(true);
        }
    }

    @Override
    public void onResume() {
        if (recorder != null && !wasPaused) {
            recorder.pause(false);
        }
    }

    @Override
    public void onRestart()
    {
    }

    /**
     * Each instance runs one capture session and is not reused after close.
     */
    private class Recorder extends Thread {
        private int sampleRate = 44100;
        private int format = AudioFormat.ENCODING_PCM_16BIT;
        private int channels = AudioFormat.CHANNEL_IN_MONO;

        private volatile boolean stopped = false;
        private volatile boolean paused = false;
        private boolean successfulStart = false;

        private Recorder(int sampleRate, int format, int channels) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            this.sampleRate = sampleRate;
            this.format = format;
            this.channels = channels;

            // Starting here means capture begins as soon as BeginRecord constructs the object.
            start();
        }

        @Override
        public void run() {
            AudioRecord recorder = null;

            try {
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channels, format);

                // The same size serves as the AudioRecord's internal buffer and as the length of
                // each read.
                byte[] buffer = new byte[minBufferSize * 4];
                recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channels, format, buffer.length);

                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.startRecording();
                    successfulStart = true;

                    boolean wasStopped = false;

                    while(stopped == false) {
                        // End the loop if recording stopped without being paused by us
                        if (!wasStopped && recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            ShowDebug("Recording unexpected;ly stopped.");
                            stopped = true;
                            break;
                        }

                        // Stop the underlying recording while paused
                        if (paused) {
                            if (wasStopped == false) {
                                recorder.stop();
                                wasStopped = true;
                            }
                            continue;
                        }

                        if (wasStopped) {
                            recorder.startRecording();
                            successfulStart = true;
                            wasStopped = false;
                        }

                        // Each read becomes one event holding the count and the first count bytes
                        // in Base64, so a 4096-byte read yields a 5464-character string.
                        int count = recorder.read(buffer, 0, buffer.length);
                        int dsMap = RunnerJNILib.jCreateDsMap( null, null, null );
                        RunnerJNILib.DsMapAddString( dsMap, "type", "ANDROID_RECORD_EVENT" );
                        RunnerJNILib.DsMapAddDouble( dsMap, "bytes", count );
                        RunnerJNILib.DsMapAddString( dsMap, "buffer_base64", Base64.encodeToString(buffer, 0, count, Base64.NO_WRAP) );
                        RunnerJNILib.CreateAsynEventWithDSMap( dsMap, 73 );
                    }
                } else {
                    ShowDebug("Recording could not start.");
                    stopped = true;
                }
            }
            catch (Throwable x)
            {
                Log.w("yoyo", "Error reading voice audio", x);
            }
            finally {
                // The finally block runs on every exit, including failed init and exceptions, so
                // stop is called only after a successful start. Each call is guarded separately so
                // that release still runs if stop throws.
                if (recorder != null) {
                    try {
                        if (successfulStart) recorder.stop();
                    } catch (Exception ex) {}
                    try {
                        recorder.release();
                    } catch (Exception ex) {}
                }

                // Posted on every exit, so the game always learns that the session ended.
                int dsMap = RunnerJNILib.jCreateDsMap( null, null, null );
                RunnerJNILib.DsMapAddString( dsMap, "type", "ANDROID_RECORD_EVENT_STOPPED" );
                RunnerJNILib.CreateAsynEventWithDSMap( dsMap, 73 );
            }
        }


        /**
         * Call this to stop the recording, NB you will have to create a new recorder
         */
        public void close() {
            // Takes effect at the next loop check.
            stopped = true;
        }

        /**
         * Call this to pause or unpause an existing recording
         */
        public void pause(boolean val) {
            // Both flags are volatile so the capture thread sees changes made from the game
            // thread.
            paused = val;
        }
    }
}
