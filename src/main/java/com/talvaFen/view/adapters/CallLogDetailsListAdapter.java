/*
 * Binds one detail row per CallData: update time, status, duration, an optional selection checkbox
 * and, for entries with a recording, a media strip showing file size, remaining time, a seek bar
 * and a play/pause icon. The adapter starts no playback and changes no selection itself. Every
 * interaction goes to OnLogDetailsListClickListener as (position, tag, value), with the tags
 * CHECKBOX, VIDEO, AUDIO, SEEKBAR and DETAILS. Playback progress, length and the playing flag are
 * read from each CallData on every bind, so a row shows new progress or a new icon only after it
 * is rebound.
 */
package com.talvaFen.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.listener.OnLogDetailsListClickListener;
import com.talvaFen.view.helper.DateTimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CallLogDetailsListAdapter extends RecyclerView.Adapter<CallLogDetailsListAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; binding and getItemCount read the caller's list directly, so
     * any change to it must be followed by a notify call on this adapter.
     */
    private ArrayList<CallData> logList;
    private OnLogDetailsListClickListener clickListener;

    public CallLogDetailsListAdapter(ArrayList<CallData> logList, OnLogDetailsListClickListener clickListener) {
        this.logList = logList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log_details_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are recycled, so every branch below sets visibility both ways; otherwise a checkbox
        // or media strip left visible for an earlier item would show on this one.
        final CallData log = logList.get(position);

        if (log.isSelectable()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(log.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box, so the value is the new state as
                    // "true" or "false". The position is the one captured at bind time.
                    clickListener.onItemClick(position, "CHECKBOX", String.valueOf(holder.checkBox.isChecked()));
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.logUpdateTime.setText(DateTimeHelper.getDetailsTime(log.getUpdatedAt()));
        holder.logCallType.setText(log.getCallStatus());

        // Only an exact "Answered" status computes a duration from start and end; any other status
        // shows 00:00:00.
        if (log.getCallStatus().contentEquals("Answered")) {
            holder.logCallDuration.setText(DateTimeHelper.getCallDuration(log.getStart(), log.getEnd()));
        } else {
            holder.logCallDuration.setText("00:00:00");
        }

        // The strip needs both the recording flag and a non-empty path; either missing hides it.
        if (log.isHasRecording() && !log.getRecordingFilePath().isEmpty()) {
            holder.logMediaLayout.setVisibility(View.VISIBLE);
            File file = new File(log.getRecordingFilePath());
            // File.length returns 0 for a file that does not exist, which getFileSize shows as
            // Zero KB.
            holder.mediaFileSize.setText(getFileSize(file.length()));

            holder.mediaDuration.setText(getDurationText(log.getCurrentMediaDuration(), log.getTotalMediaDuration()));

            // The max is set before the progress because SeekBar clamps progress to the current
            // max, which may still be the previous row's smaller value.
            holder.seekBar.setMax(log.getTotalMediaDuration());
            holder.seekBar.setProgress(log.getCurrentMediaDuration());

            if (log.isMediaPlaying()) {
                holder.mediaPlayPauseIcon.setImageResource(R.drawable.media_pause);
            } else {
                holder.mediaPlayPauseIcon.setImageResource(R.drawable.media_play);
            }

            // The icon only reports the tap. The value is always "true" and the tag says whether
            // the recording is video or audio, so choosing between play and pause is left to the
            // listener.
            holder.mediaPlayPauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (log.isVideoRecording()) {
                        clickListener.onItemClick(position, "VIDEO", "true");
                    } else {
                        clickListener.onItemClick(position, "AUDIO", "true");
                    }
                }
            });

            // Only the user's drags are forwarded; progress set while binding or ticking is not a
            // seek. Progress goes out as a decimal string.
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        clickListener.onItemClick(position, "SEEKBAR", String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // DETAILS carries an empty value; only the position identifies the entry.
            holder.mediaDetailsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position, "DETAILS", "");
                }
            });
        } else {
            holder.logMediaLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return logList.size();
    }

    /**
     * Looks up each row view once per inflated layout, so binding avoids repeated findViewById
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView logUpdateTime, logCallType, logCallDuration;
        private LinearLayout logMediaLayout;
        private SeekBar seekBar;
        private ImageButton mediaPlayPauseIcon;
        private ImageButton mediaDetailsIcon;
        private TextView mediaDuration;
        private TextView mediaFileSize;

        MyViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            logUpdateTime = (TextView) itemView.findViewById(R.id.logUpdateTime);
            logCallType = (TextView) itemView.findViewById(R.id.logCallType);
            logCallDuration = (TextView) itemView.findViewById(R.id.logCallDuration);

            logMediaLayout = (LinearLayout) itemView.findViewById(R.id.logMediaLayout);
            mediaPlayPauseIcon = (ImageButton) itemView.findViewById(R.id.mediaPlayPauseIcon);
            seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
            mediaDuration = (TextView) itemView.findViewById(R.id.mediaDuration);
            mediaDetailsIcon = (ImageButton) itemView.findViewById(R.id.mediaDetailsIcon);
            mediaFileSize = (TextView) itemView.findViewById(R.id.mediaFileSize);
        }
    }

    /**
     * Uses decimal units with strict thresholds and integer division, so fractions are dropped.
     * Examples: 2,500,000 gives "(Size - 2 MB)", 1500 gives "(Size - 1 KB)", exactly 1000 gives
     * "(Size - 1000 Byte)", and 0 gives "(Size - Zero KB)". A negative size gives an empty string.
     */
    private String getFileSize(long size) {
        String sizeStr = "";
        if (size > 1000000) {
            sizeStr = "(Size - " + String.valueOf(size / 1000000) + " MB)";
        } else if (size > 1000) {
            sizeStr = "(Size - " + String.valueOf(size / 1000) + " KB)";
        } else if (size > 0) {
            sizeStr = "(Size - " + String.valueOf(size) + " Byte)";
        } else if (size == 0) {
            sizeStr = "(Size - Zero KB)";
        }

        return sizeStr;
    }

    /**
     * Shows remaining time in milliseconds as mm:ss. Hours are dropped by the modulo: total 125000
     * and current 5000 leave 120 s, giving "02:00", while 3725 s remaining gives "02:05".
     */
    private String getDurationText(int currentDuration, int totalDuration) {
        Log.e("Media Duration", String.valueOf(totalDuration));
        int durationSeconds = (totalDuration - currentDuration) / 1000;
        int minutes = (durationSeconds % 3600) / 60;
        int seconds = durationSeconds % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }
}
