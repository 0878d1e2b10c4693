/*
 * Robolectric tests of the dialog extension. Each test starts a RunnerActivity, takes its second
 * extension and calls a dialog method. It then runs the main looper so the dialog appears, acts on
 * it, and checks the newest async event the runner recorded. The helpers showing, press and
 * lastEvent carry that cycle. Numeric results arrive as Double because DsMapAddDouble stores them
 * that way, so assertions compare 1.0 rather than 1. Covered are list, JSON-built and confirm
 * dialogs, their button and cancel results, invalid JSON and a missing context.
 */
package com.torlelix.toomanybirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import com.yoyogames.runner.RunnerJNILib;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
    private MoreAndroidDialogues dialogues;

    @Before
    public void start()
    {
        // Each test gets a fresh activity; setup runs it through create and resume, so Init has
        // run and ms_context points at this activity.
        dialogues = (MoreAndroidDialogues) Robolectric.buildActivity(RunnerActivity.class).setup().get().extensions[1];
    }

    /** Runs what the dialogs posted and gives the dialog showing. */
    private static AlertDialog showing()
    {
        // Dialogs are posted to the main looper, so nothing shows until its queued tasks are run
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The test fails here if the latest dialog is not on screen, whether it never appeared or
        // was already dismissed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        // Idles again so that work the click queued on the main looper runs before the caller
        // reads events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> lastEvent()
    {
        // Only the newest event is read, and it must carry number 63; earlier events stay in the
        // list.
        RunnerJNILib.Event event = RunnerJNILib.events.get(RunnerJNILib.events.size() - 1);
        assertEquals(63, event.number);
        return event.map;
    }

    @Test
    public void listDialogGivesTheTappedIndexOrMinusOneForCancel()
    {
        dialogues.InputRadioAsync("d1", "Pick", "Cancel", "a;b;c");
        AlertDialog dialog = showing();
        // Taps "b", the second entry of the semicolon-separated "a;b;c", so the expected index is
        // 1.0.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("radio_dialog", lastEvent().get("type"));
        assertEquals("d1", lastEvent().get("id"));
        assertEquals(1.0, lastEvent().get("index"));

        dialogues.InputRadioAsync("d2", "Pick", "Cancel", "a;b;c");
        // The negative "Cancel" button gives index -1 instead of an item index.
        press(showing(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("d2", lastEvent().get("id"));
        assertEquals(-1.0, lastEvent().get("index"));
    }

    @Test
    public void jsonDialogSendsItsInputsInViewOrderAndContentButtonsLeaveItOpen()
    {
        // There are seven entries, shown as views 0 to 6 in this order. Only the five inputs
        // (text, password, textarea, checkbox, spinner) appear in the result data. The label and
        // the button are left out.
        dialogues.ShowAsyncDialogJson("j1", "{\"title\":\"Profile\",\"positive\":\"OK\",\"content\":["
                + "{\"type\":\"label\",\"label\":\"Name\"},"
                + "{\"type\":\"text\",\"default\":\"Ann\",\"maxlength\":3},"
                + "{\"type\":\"button\",\"label\":\"Help\",\"callback_id\":\"help\"},"
                + "{\"type\":\"password\",\"default\":\"pw\"},"
                + "{\"type\":\"textarea\",\"default\":\"notes\",\"height\":3},"
                + "{\"type\":\"checkbox\",\"label\":\"Sound\",\"checked\":1},"
                + "{\"type\":\"spinner\",\"options\":[\"easy\",\"hard\",\"mad\"],\"default\":2}]}");
        AlertDialog dialog = showing();
        assertEquals("Profile", shadowOf(dialog).getTitle());
        // The custom view is a ScrollView whose first child holds one child view per content
        // entry, in content order.
        ViewGroup content = (ViewGroup) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);

        // Child 2 is the Help button. Clicking it sends an event with its callback_id, and the
        // dialog stays open.
        content.getChildAt(2).performClick();
        assertEquals("custom_dialog_button", lastEvent().get("type"));
        assertEquals("help", lastEvent().get("callback_id"));
        assertTrue(dialog.isShowing());

        ((EditText) content.getChildAt(1)).setText("Bobby");
        ((CheckBox) content.getChildAt(5)).performClick();
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("custom_dialog", lastEvent().get("type"));
        assertEquals("j1", lastEvent().get("id"));
        assertEquals(1.0, lastEvent().get("result"));
        // Trace: "Bobby" is cut to "Bob" by maxlength 3, "pw" and "notes" keep their defaults, and
        // the checkbox starts checked (1) and is clicked to false. The spinner keeps default index
        // 2.
        assertEquals("{\"data\":[\"Bob\",\"pw\",\"notes\",false,2]}", lastEvent().get("json"));
    }

    @Test
    public void jsonDialogButtonsAndCancelGiveTheirResults()
    {
        // The content is a single checkbox with no "checked" value, so every result here carries
        // data [false].
        String buttons = "\"neutral\":\"Later\",\"negative\":\"No\",\"content\":[{\"type\":\"checkbox\"}]";
        dialogues.ShowAsyncDialogJson("j1", "{" + buttons + "}");
        press(showing(), AlertDialog.BUTTON_NEUTRAL);
        // Neutral gives 0 and negative gives -1; positive, in the previous test, gives 1.
        assertEquals(0.0, lastEvent().get("result"));
        assertEquals("{\"data\":[false]}", lastEvent().get("json"));
        dialogues.ShowAsyncDialogJson("j2", "{" + buttons + "}");
        press(showing(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(-1.0, lastEvent().get("result"));

        // Back leaves a dialog that is not cancelable open, and cancels one that is.
        int events = RunnerJNILib.events.size();
        dialogues.ShowAsyncDialogJson("j3", "{" + buttons + "}");
        AlertDialog dialog = showing();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // An unchanged count shows that Back on a dialog that cannot be cancelled sent no event at
        // all.
        assertEquals(events, RunnerJNILib.events.size());
        dialogues.ShowAsyncDialogJson("j4", "{\"cancelable\":true," + buttons + "}");
        showing().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("j4", lastEvent().get("id"));
        // Cancelling by Back gives the same result as the neutral button: 0, with the inputs'
        // data.
        assertEquals(0.0, lastEvent().get("result"));
        assertEquals("{\"data\":[false]}", lastEvent().get("json"));
    }

    @Test
    public void invalidJsonGivesMinusThreeAndNoDialog()
    {
        // This JSON is cut off. The error event is read without idling the looper, so it is sent
        // during the call itself.
        dialogues.ShowAsyncDialogJson("j1", "{\"title\":");
        assertEquals("custom_dialog", lastEvent().get("type"));
        assertEquals(-3.0, lastEvent().get("result"));
        assertEquals("invalid JSON", lastEvent().get("error"));

        // Content that is not a list, or a spinner's options that are not, give -3 once and no dialog.
        for (String json : new String[] { "{\"content\":{}}", "{\"content\":[{\"type\":\"spinner\",\"options\":\"a\"}]}" })
        {
            int events = RunnerJNILib.events.size();
            dialogues.ShowAsyncDialogJson("j2", json);
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one event is sent per bad input, and idling adds nothing more.
            assertEquals(events + 1, RunnerJNILib.events.size());
            assertEquals(-3.0, lastEvent().get("result"));
            // Null means no AlertDialog was created at any point in this test.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void withoutAContextEachDialogSendsItsErrorAndShowsNothing()
    {
        // With no context, each of the three methods reports its failure at once: the list dialog
        // gives index -1, the JSON dialog result -2, and the confirm dialog an error string.
        RunnerJNILib.ms_context = null;
        dialogues.InputRadioAsync("d1", "Pick", "Cancel", "a;b");
        assertEquals(-1.0, lastEvent().get("index"));
        dialogues.ShowAsyncDialogJson("j1", "{}");
        assertEquals(-2.0, lastEvent().get("result"));
        dialogues.ShowErrorReportingQuestion("e1", "Send report?", "Send", "Skip", "x");
        assertEquals("e1", lastEvent().get("id"));
        assertEquals("ms_context undefined", lastEvent().get("error"));
        shadowOf(Looper.getMainLooper()).idle();
        // The total of 3 is one event per call, so idling the looper added none.
        assertEquals(3, RunnerJNILib.events.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void confirmDialogGivesZeroForConfirmAndMinusOneForCancel()
    {
        // The question is the confirm dialog's title. Positive gives index 0 and negative -1, both
        // with type "error_reporter".
        dialogues.ShowErrorReportingQuestion("e1", "Send report?", "Send", "Skip", "x");
        AlertDialog dialog = showing();
        assertEquals("Send report?", shadowOf(dialog).getTitle());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("error_reporter", lastEvent().get("type"));
        assertEquals(0.0, lastEvent().get("index"));

        dialogues.ShowErrorReportingQuestion("e2", "Send report?", "Send", "Skip", "x");
        press(showing(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("e2", lastEvent().get("id"));
        assertEquals(-1.0, lastEvent().get("index"));
    }
}
