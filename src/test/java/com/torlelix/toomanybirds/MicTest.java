/*
 * Robolectric tests of the microphone extension, driven through ShadowAudioRecord. Each test
 * installs a source that feeds a fixed byte pattern and remembers every AudioRecord it is asked
 * for, then starts the activity. Recording runs in real time on another thread, so tests poll the
 * runner's events numbered 73 instead of reading results directly. The helpers await, events,
 * heard and stopped wait on counts of data and stopped events rather than on fixed sleeps. Covered
 * are byte delivery, changed channel and format constants, game pauses, and activity pause, resume
 * and destroy.
 */
package com.torlelix.toomanybirds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.yoyogames.runner.RunnerJNILib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicTest
{
    /**
     * At 16000 bytes a second (8000 Hz, mono, 16-bit) these 20000 bytes last 1.25 s.
     */
    private final byte[] voice = new byte[20000];
    /**
     * The list is synchronized because the provider is called off the test thread while tests read
     * it. The contains check makes size() count distinct AudioRecord objects, even if one is asked
     * for twice.
     */
    private final List<AudioRecord> records = Collections.synchronizedList(new ArrayList<AudioRecord>());
    private ActivityController<RunnerActivity> controller;
    private NativeAndroidMic mic;

    @Before
    public void start()
    {
        for (int i = 0; i < voice.length; i++)
        {
            // A varying pattern, so a dropped, repeated or reordered chunk changes the bytes being
            // compared.
            voice[i] = (byte) (i * 7 + 1);
        }
        // One Microphone serves every record, so its stream carries on across records instead of
        // restarting.
        final RunnerExample.Microphone microphone = new RunnerExample.Microphone(new ByteArrayInputStream(voice));
        ShadowAudioRecord.setSourceProvider(record -> {
            if (!records.contains(record))
            {
                records.add(record);
            }
            return microphone.get(record);
        });
        controller = Robolectric.buildActivity(RunnerActivity.class).setup();
        mic = (NativeAndroidMic) controller.get().extensions[0];
    }

    /** Waits up to 5 s for the condition, and fails without it. */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 20 ms for at most 5000 ms.
        for (int waited = 0; waited < 5000 && !condition.getAsBoolean(); waited += 20)
        {
            Thread.sleep(20);
        }
        // Checks again after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static List<RunnerJNILib.Event> events(String type)
    {
        List<RunnerJNILib.Event> found = new ArrayList<RunnerJNILib.Event>();
        // Iterating a synchronizedList must hold its lock; otherwise an event added mid-loop by
        // the recording thread could throw ConcurrentModificationException.
        synchronized (RunnerJNILib.events)
        {
            for (RunnerJNILib.Event event : RunnerJNILib.events)
            {
                if (event.number == 73 && event.map.get("type").equals(type))
                {
                    found.add(event);
                }
            }
        }
        return found;
    }

    private static int heard()
    {
        return events("ANDROID_RECORD_EVENT").size();
    }

    private static int stopped()
    {
        return events("ANDROID_RECORD_EVENT_STOPPED").size();
    }

    @Test
    public void recordingDeliversTheMicrophonesBytesThenStopped() throws Exception
    {
        // Under the default statics, format 1 is 16-bit and channel 0 is mono.
        assertEquals(1.0, mic.BeginRecord(1, 8000, 0), 0);
        assertEquals(1.0, mic.IsRecording(), 0);
        // Two data events prove capture is under way before it is stopped.
        await(() -> heard() >= 2);
        mic.StopRecord();
        assertEquals(0.0, mic.IsRecording(), 0);
        await(() -> stopped() == 1);
        // The stopped event must be the very last one: no data event follows it.
        assertEquals("ANDROID_RECORD_EVENT_STOPPED", RunnerJNILib.events.get(RunnerJNILib.events.size() - 1).map.get("type"));

        ByteArrayOutputStream microphone = new ByteArrayOutputStream();
        for (RunnerJNILib.Event event : events("ANDROID_RECORD_EVENT"))
        {
            byte[] buffer = Base64.getDecoder().decode((String) event.map.get("buffer_base64"));
            // Each event's "bytes" field must equal the length of its decoded buffer.
            assertEquals(buffer.length, ((Double) event.map.get("bytes")).intValue());
            microphone.write(buffer);
        }
        byte[] all = microphone.toByteArray();
        // Joined in event order, the buffers must start with the whole pattern and then hold only
        // zeros, the silence the Microphone gives after its stream ends.
        assertArrayEquals(voice, Arrays.copyOf(all, voice.length));
        assertArrayEquals(new byte[all.length - voice.length], Arrays.copyOfRange(all, voice.length, all.length));
    }

    @Test
    public void setStaticsChangesWhatBeginRecordAsksAndAFailedStartStillSendsStopped() throws Exception
    {
        mic.setStatics(5, 6, 7, 8);
        try
        {
            // Channel 5 is now mono and 6 stereo; format 8 is 16-bit.
            mic.BeginRecord(8, 8000, 5);
            // Waits until the source provider has seen the first AudioRecord.
            await(() -> records.size() == 1);
            mic.BeginRecord(8, 8000, 6);
            await(() -> records.size() == 2);
            assertEquals(1, records.get(0).getChannelCount());
            assertEquals(AudioFormat.ENCODING_PCM_16BIT, records.get(0).getAudioFormat());
            assertEquals(2, records.get(1).getChannelCount());

            // Format 7 is now 8-bit, which the host's microphone does not give: the start fails.
            mic.BeginRecord(7, 8000, 5);
            // There are three stopped events, one per BeginRecord including the failed one. No
            // third AudioRecord reached the provider.
            await(() -> stopped() == 3);
            assertEquals(2, records.size());
        }
        finally
        {
            // Restores the default constants even when an assertion fails, so format 1 is 16-bit
            // and channel 0 mono again.
            mic.setStatics(0, 1, 0, 1);
        }
    }

    @Test
    public void pauseOfASecondHaltsCaptureUntilResumedThenStops() throws Exception
    {
        mic.BeginRecord(1, 8000, 0);
        // Exactly one data event, so the pause comes early in the capture.
        await(() -> heard() == 1);
        // Held for over a second, so the paused loop is compiled: it must still see the resume
        // and the stop then.
        mic.PauseRecording(1);
        // The record must reach the stopped state, then stay silent for 1.5 s.
        await(() -> records.get(0).getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        int heardBeforePause = heard();
        Thread.sleep(1500);
        assertEquals(heardBeforePause, heard());

        // 0 lifts the game's pause.
        mic.PauseRecording(0);
        await(() -> heard() > heardBeforePause);
        mic.StopRecord();
        await(() -> stopped() == 1);
    }

    @Test
    public void activityPausesAndResumesCaptureUnlessTheGamePausedItAndDestroyStopsIt() throws Exception
    {
        mic.BeginRecord(1, 8000, 0);
        await(() -> records.size() == 1);
        AudioRecord record = records.get(0);
        // Held for over a second too: whichever test pauses first catches a loop that stops
        // seeing its flags once compiled.
        controller.pause();
        await(() -> record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        int heardBeforePause = heard();
        Thread.sleep(1500);
        assertEquals(heardBeforePause, heard());
        controller.resume();
        await(() -> heard() > heardBeforePause);

        // A pause set by the game must outlast an activity pause and resume: the record is still
        // stopped 200 ms later.
        mic.PauseRecording(1);
        await(() -> record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        controller.pause();
        controller.resume();
        Thread.sleep(200);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());

        // Destroy ends the recording: IsRecording reads 0 at once, and exactly one stopped event
        // follows.
        controller.pause().stop().destroy();
        assertEquals(0.0, mic.IsRecording(), 0);
        await(() -> stopped() == 1);
    }
}
