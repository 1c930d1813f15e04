/*
 * Registers a periodic job that runs BatchRemoveService once a day and checks whether that job is
 * pending; both methods identify it by the same job ID.
 */
package com.talvaFen.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talvaFen.service.BatchRemoveService;

/*
*
* Class to schedule a periodic job that runs the batch remove service
 */

public class BatchScheduler {

    private static int jobID = 9876543;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static long periodInterval = 24 * 60 * 60*1000;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        ComponentName serviceName = new ComponentName(context, BatchRemoveService.class);
        JobInfo.Builder builder = new JobInfo.Builder(jobID, serviceName);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling an ID that is already in use replaces that job, so repeated calls leave one
        // job.
        jobScheduler.schedule(builder.setPeriodic(periodInterval).build());
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isJobServiceOn(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        boolean hasBeenScheduled = false;

        // Searches only pending jobs and stops at the first one with the shared ID.
        for (JobInfo jobInfo : js.getAllPendingJobs()) {
            if (jobInfo.getId() == jobID) {
                hasBeenScheduled = true;
                break;
            }
        }

        return hasBeenScheduled;
    }
}
