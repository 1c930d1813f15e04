/*
 * Removes recording files older than the user's retention settings when the job scheduler runs it.
 * onStartJob reads the video and audio retention labels from SharedData; for each,
 * getDayBeforeDuration turns the label into a cutoff date, RecentIMDBController returns the
 * matching CallData, and each file is deleted before its row is updated. Video is handled before
 * audio.
 */
package com.talvaFen.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.util.SharedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BatchRemoveService extends JobService {

    /**
     * Returning false tells the scheduler the work is already done, so jobFinished is not called.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        Log.e("Periodic Batch Remove", "Started");
        try {

            SharedData sharedData = new SharedData(getApplicationContext());
            final String allowed_video_duration = sharedData.getVideo_delete_after();
            final String allowed_audio_duration = sharedData.getAudio_delete_after();

            // Each call catches its own errors, so a failure in the video pass does not stop the
            // audio pass.
            deleteAllRecordingFiles(true,allowed_video_duration);
            deleteAllRecordingFiles(false,allowed_audio_duration);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Periodic Batch Remove", "Application is inactive");
        }
        return false;
    }

    /**
     * A row is updated only after File.delete succeeds; a missing or undeletable file is just
     * logged. The try wraps the whole loop, so one exception, such as a null path, skips the
     * remaining entries.
     */
    private void deleteAllRecordingFiles(boolean Video, String allowed_duration) {

        try {

            ArrayList<CallData> callDatas = getRecordingList(Video, allowed_duration);

            Log.e("File Count", String.valueOf(callDatas.size()));

            for (int i = 0; i < callDatas.size(); i++) {

                File file = new File(callDatas.get(i).getRecordingFilePath());

                if (file.exists()) {
                    if (file.delete()) {
                        Log.e("File Remove Success", callDatas.get(i).getRecordingFilePath());
                        RecentIMDBController.getInstance().updateCallLogRecordingData(callDatas.get(i));
                    } else
                        Log.e("File Remove Failed", callDatas.get(i).getRecordingFilePath());
                } else
                    Log.e("File Doesn't Exist", callDatas.get(i).getRecordingFilePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("File Remove Error", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Picks the video or audio query; both receive a cutoff built the same way.
     */
    private ArrayList<CallData> getRecordingList(boolean video, String allowed_duration) {

        if (video)
            return RecentIMDBController.getInstance().getAllVideoRecordingFiles(getDayBeforeDuration(allowed_duration));
        else
            return RecentIMDBController.getInstance().getAllAudioRecordingFiles(getDayBeforeDuration(allowed_duration));

    }

    /**
     * Counts whole days back from now; labels must match exactly. For example, "2 Weeks" read at
     * 10:00 on the 20th gives 10:00 on the 6th. A null label throws at the switch and is caught in
     * deleteAllRecordingFiles.
     */
    private Date getDayBeforeDuration(String allowed_duration) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date()); // Now use today date.

        switch (allowed_duration) {

            case "Keep forever":
                // No recording is older than the epoch, so none is removed.
                return new Date(0);

            case "1 Week":
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                return calendar.getTime();

            case "2 Weeks":
                calendar.add(Calendar.DAY_OF_YEAR, -14);
                return calendar.getTime();


            // A month is a fixed 30 days, so "6 months" means 180 days.
            case "1 months":
                calendar.add(Calendar.DAY_OF_YEAR, -30);
                return calendar.getTime();

            case "2 months":
                calendar.add(Calendar.DAY_OF_YEAR, -60);
                return calendar.getTime();

            case "3 months":
                calendar.add(Calendar.DAY_OF_YEAR, -90);
                return calendar.getTime();


            case "6 months":
                calendar.add(Calendar.DAY_OF_YEAR, -180);
                return calendar.getTime();

            // Any other label yields the current moment as the cutoff.
            default:
                return new Date();
        }
    }

    /**
     * Returning false asks the scheduler not to retry a job stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
