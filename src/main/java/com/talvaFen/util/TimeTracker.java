/*
 * Counts whole seconds on a Handler and pushes each new HH:mm:ss string to one optional listener.
 * startTimer schedules a self-reposting runnable one second ahead. Each tick adds one to the
 * counter, formats it and reposts itself, until stopTimer removes it and resets the count and
 * text. getInstance shares one tracker, created on first call.
 */
package com.talvaFen.util;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeTracker {
    static TimeTracker instance;
    private int time_counter = 0;
    private String CallDuration = "00:00:00";
    callDurationListener listener;
    boolean timerStarted = false;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * tracker, so ticks run on that thread.
     */
    private Handler timerHandler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timerStarted = true;
            time_counter = time_counter + 1;
            CallDuration = ConvertSecondToHHMMString(time_counter);
            if (listener != null) listener.UpdateDuration(CallDuration);
            // Reposting from inside the tick keeps the one-second chain going; only
            // removeCallbacks in stopTimer ends it.
            if (timerHandler != null) timerHandler.postDelayed(runnable, 1000);
        }
    };

    public TimeTracker() {
    }

    public static TimeTracker getInstance() {
        if (instance == null) {
            instance = new TimeTracker();
        }
        return instance;
    }


    public void setDurationListener(callDurationListener listener) {
        this.listener = listener;
    }

    public void cancelListener() {
        this.listener = null;
    }

    public void startTimer() {
        if (!timerStarted) {
            // Marked at once, so a second start or a stop before the first tick sees the chain.
            timerStarted = true;
            timerHandler.postDelayed(runnable, 1000);
        }
    }

    public void stopTimer() {
        if (timerStarted) {
            timerHandler.removeCallbacks(runnable);
            timerStarted = false;
        }
        time_counter = 0;
        CallDuration = "00:00:00";
    }

    public String ConvertSecondToHHMMString(int _time_counter) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        // Formats the seconds as a UTC time of day, so 3725 s becomes 01:02:05. HH wraps at 24
        // hours, so 90000 s shows as 01:00:00.
        return df.format(new Date(_time_counter * 1000L));
    }

    public int getTime_counter() {
        return time_counter;
    }

    public void setTime_counter(int time_counter) {
        this.time_counter = time_counter;
    }

    public interface callDurationListener {
        void UpdateDuration(String duration);
    }
}
