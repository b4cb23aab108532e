/*
 * Runs the automatic update check as a scheduled job on its own thread. When the "auto" switch in
 * the "updates" preferences is off, it instead removes job 7301 from the scheduler and reports no
 * work. onStartJob creates a fresh stop flag and worker thread for each run, and onStopJob sets
 * that flag and interrupts the thread.
 */
package com.bravara.fpsmeter.update;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.BackgroundTask;

public final class UpdateJob extends JobService {
    /** Read by the helpers that touch this class first; it holds no state of its own. */
    public static int state;

    public volatile Thread worker;
    public volatile AtomicBoolean stopRequested;

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        jobParameters.getClass();
        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        if (!applicationContext.getSharedPreferences("updates", Context.MODE_PRIVATE).getBoolean("auto", true)) {
            JobScheduler jobScheduler = applicationContext.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                jobScheduler.cancel(7301);
            }
            // Returning false tells JobScheduler that no work continues for this start.
            return false;
        }
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        // The flag is stored before the thread starts, so onStopJob reaches the flag of the
        // current run.
        stopRequested = atomicBoolean;
        Thread thread = new Thread(new BackgroundTask(this, atomicBoolean, jobParameters, applicationContext, (byte) 5), "update-job");
        thread.start();
        worker = thread;
        // Returning true means the work goes on in the worker thread after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        jobParameters.getClass();
        AtomicBoolean atomicBoolean = stopRequested;
        if (atomicBoolean != null) {
            atomicBoolean.set(true);
        }
        Thread thread = worker;
        if (thread != null) {
            thread.interrupt();
        }
        // Returning true asks JobScheduler to reschedule the job under its retry policy.
        return true;
    }
}
