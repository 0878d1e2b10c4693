/*
 * Checks start-up: the application class taken from the manifest, the context handed to the
 * runner, and the extension order. It also checks that each extension's Init logs under "yoyo"
 * only while debug output is set. A value of 0.5 turns debug output on and 0.49 leaves it off. The
 * setting made on one set of extensions applies to the new ones that recreate builds, so it
 * outlives the extension objects.
 */
package com.torlelix.toomanybirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void appStartsBothExtensionsWhoseDebugOutputFollowsSetDebugOutput()
    {
        ActivityController<RunnerActivity> controller = Robolectric.buildActivity(RunnerActivity.class).setup();
        RunnerActivity activity = controller.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof RunnerApplication);
        assertSame(activity, RunnerJNILib.ms_context);
        assertTrue(activity.extensions[0] instanceof NativeAndroidMic);
        assertTrue(activity.extensions[1] instanceof MoreAndroidDialogues);
        // With debug output at its default, the first start logs nothing.
        assertEquals(0, ShadowLog.getLogsForTag("yoyo").size());

        // Debug output on: a new start runs each Init, and each logs that it loaded.
        ((NativeAndroidMic) activity.extensions[0]).set_debug_output(0.5);
        ((MoreAndroidDialogues) activity.extensions[1]).set_debug_output(0.5);
        controller.recreate();
        // Four lines means two per extension: each Init logs another line before its loaded
        // message, which sits at index 1 and 3.
        assertEquals(4, ShadowLog.getLogsForTag("yoyo").size());
        assertEquals("Native audio recording  extension successfully loaded!", ShadowLog.getLogsForTag("yoyo").get(1).msg);
        assertEquals("Native Android dialogues extension successfully loaded!", ShadowLog.getLogsForTag("yoyo").get(3).msg);

        ((NativeAndroidMic) controller.get().extensions[0]).set_debug_output(0.49);
        ((MoreAndroidDialogues) controller.get().extensions[1]).set_debug_output(0.49);
        controller.recreate();
        // The count is unchanged, so at 0.49 neither Init logged anything.
        assertEquals(4, ShadowLog.getLogsForTag("yoyo").size());
    }
}
