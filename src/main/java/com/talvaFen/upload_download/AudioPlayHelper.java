/*
 * Plays one chat audio message at a time from the message list, switching between play, pause and
 * resume as rows are tapped. onPlay compares the tapped row with currentlyPlayingPosition. It then
 * either releases the old player and builds a new one, resumes the current one, or pauses it.
 * Icon, progress and time updates look up the row's view holder in ComposerActivity.recycler by
 * adapter position, and they are skipped when that row is not bound. A one-second Handler loop
 * (mRunnable) keeps the row's seek bar and time text in step with the player, and it is removed
 * whenever playback pauses or the player is released.
 */
package com.talvaFen.upload_download;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import com.talvaFen.R;
import com.talvaFen.view.activity.ComposerActivity;
import com.talvaFen.view.adapters.ChatAdapter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioPlayHelper {

    private static final String TAG = "AudioPlayerHelper";
    private MediaPlayer mMediaPlayer = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this helper, and the tick runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Set on each onPlay call and used later by the player callbacks to load drawables.
     */
    Context context;
    /**
     * Adapter position of the row last started. It is updated only once a player is prepared, so a
     * failed load leaves it on the previous row. It starts at 0, so a first tap on row 0 with no
     * player falls to the prepare branch.
     */
    private int currentlyPlayingPosition = 0;
    private boolean isPlaying;


    /**
     * Seek bar progress is in milliseconds because its max is set to the duration, so it doubles
     * as the start offset. The row at position must be bound, since its seek bar is read directly.
     */
    public void onPlay(Context context, String audio, int position) {
        Log.d(TAG, "onPlay: " + isPlaying);
        this.context = context;

        ChatAdapter.Message currentAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(position);
        int progress = currentAudio.seekBar.getProgress();

        // A different row was tapped, so the old player is released first and only one plays.
        // Example: with row 3 playing, a tap on row 5 resets row 3's icon, releases the player and
        // starts row 5 from its seek bar position.
        if (currentlyPlayingPosition != position) {
            if (mMediaPlayer != null) {
                savePreviousAudioState();
            }

            prepareMediaPlayerFromPoint(progress, audio, position, currentAudio.seekBar);
        } else {
            if (!isPlaying) {
                // Same row but no player: after completion or a failed load the player is null, so
                // a fresh one is built instead of resumed.
                if (mMediaPlayer == null) {
                    prepareMediaPlayerFromPoint(progress, audio, position, currentAudio.seekBar);
                } else {
                    resumePlaying();
                }
            } else {
                Log.d(TAG, "onPlay: pause called");
                pausePlaying();
            }
        }
    }


    /**
     * Stops the tick and releases the player, playing or paused. The play icon is reset only while
     * the previous row's view holder is still bound.
     */
    void savePreviousAudioState() {
        //stop previous audio and reset its play button
        ChatAdapter.Message previousAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(currentlyPlayingPosition);
        Log.d(TAG, "savePreviousAudioState: " + previousAudio + " ");
        if (previousAudio != null) {
            previousAudio.playPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_play));
        }
        releasePlayer();
    }

    /** Stops the tick and the player, and releases it. */
    private void releasePlayer() {
        // Removed first so the tick cannot read a player that is being released.
        mHandler.removeCallbacks(mRunnable);
        try {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPlaying = false;
    }

    /**
     * Builds a new player each time. If loading fails, it is logged and released, and no playback
     * starts.
     */
    private void prepareMediaPlayerFromPoint(int progress, String audio, int position, SeekBar seekBar) {
        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(audio);
            // prepare() is synchronous, so loading the source blocks the calling thread until it
            // is ready.
            mMediaPlayer.prepare();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Starts where the row's seek bar was left: 0 for a row never played or one
                    // reset by stopPlaying.
                    mMediaPlayer.seekTo(progress);
                    // Max in milliseconds matches the getCurrentPosition units that the tick
                    // writes into progress.
                    seekBar.setMax(mMediaPlayer.getDuration());
                    mMediaPlayer.start();
                    isPlaying = true;
                    // The row is recorded only here, after a successful prepare.
                    currentlyPlayingPosition = position;

                    ChatAdapter.Message currentAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(currentlyPlayingPosition);
                    if (currentAudio != null) {
                        try {
                            currentAudio.playPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_pause));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    updateSeekBar();
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player, so the next tap on this row takes the
                    // null-player branch in onPlay and restarts from the reset progress of 0.
                    stopPlaying();
                }
            });

        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void pausePlaying() {
        ChatAdapter.Message currentAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(currentlyPlayingPosition);
        Log.d(TAG, "pausePlaying: " + currentAudio);
        try {
            mMediaPlayer.pause();
            isPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentAudio != null) {
            try {
                currentAudio.playPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_play));

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "pausePlaying: " + e.getMessage());

            }
        }


        // Stopping the tick freezes the seek bar at the paused position until resumePlaying
        // restarts it.
        mHandler.removeCallbacks(mRunnable);
    }

    private void resumePlaying() {
        ChatAdapter.Message currentAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(currentlyPlayingPosition);

        if (currentAudio != null) {
            try {
                currentAudio.playPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_pause));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing any pending tick before posting a new one keeps a single loop; two chains would
        // update the row twice a second.
        mHandler.removeCallbacks(mRunnable);
        try {
            mMediaPlayer.start();
            isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        updateSeekBar();
    }

    private void stopPlaying() {
        // Looked up before release, because this holder is the one that gets reset.
        ChatAdapter.Message currentAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(currentlyPlayingPosition);
        releasePlayer();

        if (currentAudio != null) {
            try {
                // Shows the total length again. A 95000 ms max gives 1 minute and 95 - 60 = 35
                // seconds, so "01:35".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentAudio.seekBar.getMax());
                long seconds = TimeUnit.MILLISECONDS.toSeconds(currentAudio.seekBar.getMax()) - TimeUnit.MINUTES.toSeconds(minutes);
                currentAudio.playPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_play));
                currentAudio.seekBar.setProgress(0);
                currentAudio.ProgressText.setText(String.format("%02d:%02d", minutes, seconds));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {

                // Example: 83500 ms gives 1 minute and 83 - 60 = 23 seconds, so "01:23"; toSeconds
                // drops the 500 ms.
                int mCurrentPosition = mMediaPlayer.getCurrentPosition();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) - TimeUnit.MINUTES.toSeconds(minutes);

                ChatAdapter.Message currentAudio = (ChatAdapter.Message) ComposerActivity.recycler.findViewHolderForAdapterPosition(currentlyPlayingPosition);
                if (currentAudio != null) {

                    try {
                        currentAudio.seekBar.setProgress(mCurrentPosition);
                        currentAudio.ProgressText.setText(String.format("%02d:%02d", minutes, seconds));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Re-posts itself while a player exists. If the row is off screen the UI step is
                // skipped, but the loop continues.
                updateSeekBar();
            }
        }
    };


    private void updateSeekBar() {
        // Posts once after one second; mRunnable re-posts itself, so a single call starts the
        // repeating loop.
        mHandler.postDelayed(mRunnable, 1000);
    }
}
