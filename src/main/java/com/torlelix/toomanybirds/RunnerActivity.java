/*
 * Makes the activity the runner's context, creates a Handler on the main looper, and runs each
 * extension's Init in array order. Every lifecycle callback is then forwarded to each extension in
 * the same order. The superclass goes first in each callback except onDestroy, where the
 * extensions are destroyed before the activity itself.
 */
package com.torlelix.toomanybirds;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.yoyogames.runner.RunnerJNILib;

/**
 * The launcher activity: gives the runner its context and the handler that the dialogs post to,
 * creates the extensions and hands them its lifecycle.
 */
public class RunnerActivity extends Activity
{
    public static Handler ViewHandler = null;
    public static boolean FocusOverride = false;

    /**
     * The order matters: the tests and the example reach the microphone at index 0 and the dialogs
     * at index 1. Field initializers run at construction, so both exist before onCreate.
     */
    public final RunnerSocial[] extensions = { new NativeAndroidMic(), new MoreAndroidDialogues() };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These are set before the Init loop, so each extension's Init already finds the context
        // and the handler.
        RunnerJNILib.ms_context = this;
        ViewHandler = new Handler(getMainLooper());

        for (RunnerSocial extension : extensions)
        {
            extension.Init();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        for (RunnerSocial extension : extensions)
        {
            extension.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        for (RunnerSocial extension : extensions)
        {
            extension.onResume();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (RunnerSocial extension : extensions)
        {
            extension.onStop();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        for (RunnerSocial extension : extensions)
        {
            extension.onRestart();
        }
    }

    @Override
    protected void onDestroy()
    {
        for (RunnerSocial extension : extensions)
        {
            extension.onDestroy();
        }
        super.onDestroy();
    }
}
