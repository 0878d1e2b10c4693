/*
 * Application start-up that initializes the runner's native library only when loading that library
 * has not failed.
 */
package com.torlelix.toomanybirds;

import androidx.multidex.MultiDexApplication;

import com.yoyogames.runner.RunnerJNILib;

public class RunnerApplication extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Init libs
        if (!RunnerJNILib.ms_loadLibraryFailed)
        {
            RunnerJNILib.Init();
        }
    }
}
