package com.evnonex.android.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobService;

import f.d.a.q;

/**
 * Both overrides only return false, and the first also logs a debug line.
 */
public class MyJobService extends JobService {
    @Override
    public boolean c(q jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");

        return false;
    }

    @Override
    public boolean d(q jobParameters) {
        return false;
    }
}
