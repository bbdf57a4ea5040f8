/*
 * Builds the app-wide state once at process start and exposes it through a static instance, so
 * code without a Context, such as jobs and helpers, can reach the preferences-backed state and the
 * job queue.
 */
package com.nornetia;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * The application: holds the app state and the job manager.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;

    private DataHolder mDataHolder;
    private JobManager mJobManager;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mDataHolder = new DataHolder(this);
        // The job queue keeps at least one consumer thread, so queued jobs such as the login run
        // off the main thread.
        mJobManager = new JobManager(new Configuration.Builder(this).minConsumerCount(1).build());
    }

    public DataHolder getDataHolder() {
        return mDataHolder;
    }

    public JobManager getJobManager() {
        return mJobManager;
    }
}
