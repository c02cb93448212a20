/*
 * Runs a scheduled job that only logs a message and reports the work as already complete.
 */
package com.evnonex.android.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobService;

import com.firebase.jobdispatcher.JobParameters;

public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");

        // Returning false means no work continues in the background, so no later call to finish
        // the job is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the dispatcher not to reschedule a stopped job.
        return false;
    }
}
