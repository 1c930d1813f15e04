// Replacement for the unserved com.devlomi record-view library: shows the recording time and the
// slide-to-cancel hint while the RecordButton is held, and hides them on release or cancel.
// Releasing finishes the recording (under a second goes to onLessThanSecond unless allowed);
// sliding left past the cancel bound cancels it.
// The start and finish sounds are raw resources the app names.
package com.devlomi.record_view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordView extends LinearLayout {
    private final TextView mic;
    private final TextView slideToCancel;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBoundsPx;
    private boolean lessThanSecondAllowed;
    private int startSound;
    private int finishSound;
    private float startX;
    private long startTime;
    private boolean recording;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mic = new TextView(context);
        mic.setText("\u25CF 0:00");
        slideToCancel = new TextView(context);
        slideToCancel.setText("< Slide To Cancel");
        slideToCancel.setPadding(24, 0, 0, 0);
        addView(mic);
        addView(slideToCancel);
        setCancelBounds(8);
    }

    public void setCancelBounds(float dp) {
        cancelBoundsPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setSmallMicColor(int color) {
        mic.setTextColor(color);
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText("< " + text);
    }

    /**
     * The error sound is dropped here; the library plays it when a recording is cancelled or lasts
     * under a second.
     */
    public void setCustomSounds(int startSound, int finishedSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishedSound;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        this.basketListener = listener;
    }

    void onActionDown(float x) {
        startX = x;
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        setVisibility(View.VISIBLE);
        play(startSound);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void onActionMove(float x) {
        if (!recording) {
            return;
        }
        // The timer text changes only when the finger moves, not every second as the library's
        // running chronometer does.
        mic.setText("\u25CF " + elapsedText());
        if (startX - x > cancelBoundsPx) {
            recording = false;
            setVisibility(View.GONE);
            if (recordListener != null) {
                recordListener.onCancel();
            }
            // Called at once with no basket animation, whereas the library calls it only after its
            // bin animation has finished.
            if (basketListener != null) {
                basketListener.onAnimationEnd();
            }
        }
    }

    void onActionUp() {
        if (!recording) {
            return;
        }
        recording = false;
        setVisibility(View.GONE);
        long time = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) {
            return;
        }
        if (time < 1000 && !lessThanSecondAllowed) {
            recordListener.onLessThanSecond();
        } else {
            play(finishSound);
            recordListener.onFinish(time);
        }
    }

    private String elapsedText() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    private void play(int sound) {
        if (sound == 0) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor afd = getResources().openRawResourceFd(sound)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
        }
    }
}
