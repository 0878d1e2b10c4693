package com.torlelix.toomanybirds;

/**
 * Base type of the extensions: RunnerActivity runs Init once it has created them, and hands them
 * its lifecycle.
 */
public abstract class RunnerSocial
{
    /**
     * Runs once for each created activity, after ms_context and ViewHandler are set.
     */
    public abstract void Init();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onRestart();
}
