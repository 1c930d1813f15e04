package com.talvaFen.view.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Key tones and haptic feedback for a dial pad. Keys come as 0-9 for digits, 11 for * and 10 for
 * #. The tone generator lives between resume() and pause().
 */
public class DialingFeedback {
    private static final int TONE_LENGTH_MS = 150;
    private static final int HAPTIC_LENGTH_MS = 30;

    private final Context context;
    private final int stream;
    private ToneGenerator toneGenerator;

    /** inCall: the tones play on the voice-call stream instead of the DTMF stream. */
    public DialingFeedback(Context context, boolean inCall) {
        this.context = context;
        this.stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
    }

    public void resume() {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(stream, 80);
            } catch (RuntimeException e) {
                toneGenerator = null;
            }
        }
    }

    public void pause() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void giveFeedback(int key) {
        hapticFeedback();
        if (toneGenerator != null) {
            toneGenerator.startTone(toneFor(key), TONE_LENGTH_MS);
        }
    }

    public void hapticFeedback() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(HAPTIC_LENGTH_MS);
        }
    }

    static int toneFor(int key) {
        if (key == 11) {
            return ToneGenerator.TONE_DTMF_S;
        }
        if (key == 10) {
            return ToneGenerator.TONE_DTMF_P;
        }
        return ToneGenerator.TONE_DTMF_0 + key;
    }
}
