/*
 * Runs the app under Robolectric as a command-line driver. It installs a Microphone source, builds
 * the activity, then takes each call from the JSON list and finds the extension by simple class
 * name. It invokes every public method with the matching name and argument count by reflection.
 * After each call it idles the main looper, sleeps, idles again and prints what has piled up. The
 * cursors eventsShown, logsShown and dialogShown let show print only what is new since its last
 * run; Microphone is also used by MicTest.
 */
package com.torlelix.toomanybirds;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.Button;

import com.yoyogames.runner.RunnerJNILib;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app as the launcher does, then plays the runner's part for each call in
 * -Dcalls, e.g. [["MoreAndroidDialogues.InputRadioAsync","d1","Pick","Cancel","a;b;c"]], and prints
 * what the game would get. -Dmic names a raw PCM file that the microphone gives, -Dwait how many
 * milliseconds to wait after each call (1000).
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerExample
{
    private int eventsShown = 0;
    private int logsShown = 0;
    private AlertDialog dialogShown = null;

    @Test
    public void run() throws Exception
    {
        String mic = System.getProperty("mic");
        // Without -Dmic the stream is empty, so the microphone gives only silence.
        ShadowAudioRecord.setSourceProvider(new Microphone(mic == null ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(mic)));

        // Robolectric builds the activity from the manifest, so RunnerApplication runs first.
        RunnerActivity activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " and RunnerActivity");
        show();

        // The default "[]" runs no calls, so only the start-up output is printed.
        JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
        // Long.getLong reads the system property; a missing or non-numeric value gives 1000 ms.
        long wait = Long.getLong("wait", 1000);
        for (int i = 0; i < calls.length(); i++)
        {
            JSONArray call = calls.getJSONArray(i);
            // Call names must have the form Class.method: name[0] is matched against the
            // extension's simple class name and name[1] against its methods.
            String[] name = call.getString(0).split("\\.");
            Object[] args = new Object[call.length() - 1];
            for (int k = 0; k < args.length; k++)
            {
                Object value = call.get(k + 1);
                // Numbers become Double and everything else a String, so 8000 arrives as 8000.0
                // and a JSON null as "null". The matching parameters must be double or String for
                // invoke to accept them.
                args[k] = value instanceof Number ? (Object) ((Number) value).doubleValue() : value.toString();
            }
            for (RunnerSocial extension : activity.extensions)
            {
                if (!extension.getClass().getSimpleName().equals(name[0]))
                {
                    continue;
                }
                // getMethods also lists inherited public methods. Matching is on name and count
                // only, so every overload with that count is invoked, and a call with no match
                // prints nothing.
                for (Method method : extension.getClass().getMethods())
                {
                    if (method.getName().equals(name[1]) && method.getParameterCount() == args.length)
                    {
                        System.out.println(call + " returned " + method.invoke(extension, args));
                    }
                }
            }
            // Idling first shows the dialogs the call posted. The sleep lets the recording thread
            // produce data, and the second idle runs what that work posted back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(wait);
            shadowOf(Looper.getMainLooper()).idle();
            show();
        }
    }

    /** Prints the events, the "yoyo" log lines and the dialog that came since the last call. */
    private void show()
    {
        // The lock is held while iterating, because the recording thread may add events meanwhile.
        synchronized (RunnerJNILib.events)
        {
            for (; eventsShown < RunnerJNILib.events.size(); eventsShown++)
            {
                System.out.println(RunnerJNILib.events.get(eventsShown));
            }
        }
        // This returns every "yoyo" line so far; logsShown skips the ones already printed.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("yoyo");
        for (; logsShown < logs.size(); logsShown++)
        {
            System.out.println("log yoyo: " + logs.get(logsShown).msg);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed once, only when it is showing and differs from the last one printed.
        if (dialog != null && dialog.isShowing() && dialog != dialogShown)
        {
            dialogShown = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            // Only list dialogs have a ListView, so items are printed just for them.
            if (dialog.getListView() != null)
            {
                System.out.println("  items: " + Arrays.toString(shadowOf(dialog).getItems()));
            }
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE })
            {
                Button button = dialog.getButton(which);
                // Buttons that are absent or have empty text are not printed.
                if (button != null && button.getText().length() > 0)
                {
                    System.out.println("  button: " + button.getText());
                }
            }
        }
    }

    /** The microphone: the stream's bytes, then silence, each read taking as long as it lasts. */
    public static class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider
    {
        private final InputStream input;

        public Microphone(InputStream input)
        {
            this.input = input;
        }

        @Override
        public ShadowAudioRecord.AudioRecordSource get(AudioRecord record)
        {
            // Example: 8000 Hz, mono, 16-bit gives 16000 bytes a second, so a 3200-byte read below
            // sleeps 200 ms.
            final int bytesPerSecond = record.getSampleRate() * record.getChannelCount()
                    * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
            return new ShadowAudioRecord.AudioRecordSource()
            {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking)
                {
                    try
                    {
                        Thread.sleep(size * 1000L / bytesPerSecond);
                        // readNBytes returns fewer bytes at the end of the stream; the fill below
                        // zeroes the rest, so each read always returns the full size.
                        int read = input.readNBytes(data, offset, size);
                        Arrays.fill(data, offset + read, offset + size, (byte) 0);
                        return size;
                    }
                    catch (Exception e)
                    {
                        // The interface method cannot throw checked exceptions, so interruption
                        // and I/O errors are rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
            };
        }
    }
}
