/*
 * Binds one summary row per CallData in a call log: direction icon, recording marker, callee, a
 * duration or date, an audio/video label and the status. A row can stand for several calls; when
 * getChildCount is above one, the status is shown with that count. Taps on the row and on its
 * details icon go to OnLogListClickListener as (position, "CALL") and (position, "DETAIL"). Every
 * visual property is set in both branches because rows are recycled.
 */
package com.talvaFen.view.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.listener.OnLogListClickListener;
import com.talvaFen.view.helper.DateTimeHelper;

import java.util.ArrayList;

public class CallLogListAdapter extends RecyclerView.Adapter<CallLogListAdapter.MyViewHolder> {

    /**
     * Held by reference; the caller's list is read directly, so changes need a notify call on this
     * adapter.
     */
    private ArrayList<CallData> logList;
    private OnLogListClickListener clickListener;

    public CallLogListAdapter(ArrayList<CallData> logList, OnLogListClickListener clickListener) {
        this.logList = logList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final CallData log = logList.get(position);

        if (log.isOutgoing()) {
            holder.callTypeIcon.setImageResource(R.drawable.call_dial);
        } else {
            holder.callTypeIcon.setImageResource(R.drawable.call_incoming);
        }

        if (log.isHasRecording()) {
            holder.callRecordingIcon.setImageResource(R.drawable.icon_has_record);
        } else {
            // Clearing the drawable stops a recycled row from keeping the marker of a call that
            // had a recording.
            holder.callRecordingIcon.setImageDrawable(null);
        }

        holder.calleeID.setText(log.getCalleeID());

        // Answered calls show their duration in the date slot; every other status shows the update
        // date and time instead.
        if (log.getCallStatus().contentEquals("Answered")) {
            holder.dateText.setText(DateTimeHelper.getCallDuration(log.getStart(), log.getEnd()));
        } else
            holder.dateText.setText(DateTimeHelper.getCallDateTime(log.getUpdatedAt()));

        if (log.isVideoCall()) {
            holder.callTypeText.setText("Video");
        } else {
            holder.callTypeText.setText("Audio");
        }

        // With a child count of 3 and status "Missed", this shows "(3 Missed)". A count of 1 or
        // less shows the status alone.
        if (log.getChildCount() > 1) {
            String str = "(" + log.getChildCount() + " " + log.getCallStatus() + ")";
            holder.callEventText.setText(str);
        } else {
            holder.callEventText.setText(log.getCallStatus());
        }

        // Black is set explicitly so a recycled row that showed a missed call does not stay red.
        if (log.getCallStatus().contentEquals("Missed"))
            holder.calleeID.setTextColor(Color.RED);
        else
            holder.calleeID.setTextColor(Color.BLACK);

        // The listener reports the position captured at bind time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position, "CALL");
            }
        });

        holder.detailsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position, "DETAIL");
            }
        });

    }

    @Override
    public int getItemCount() {
        return logList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView callTypeIcon, callRecordingIcon;
        private ImageButton detailsIcon;
        private TextView calleeID, callTypeText, dateText, callEventText;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.callTypeIcon);
            callRecordingIcon = (ImageView) itemView.findViewById(R.id.callRecordingIcon);
            detailsIcon = (ImageButton) itemView.findViewById(R.id.detailsIcon);
            calleeID = (TextView) itemView.findViewById(R.id.calleeID);
            callTypeText = (TextView) itemView.findViewById(R.id.callTypeText);
            dateText = (TextView) itemView.findViewById(R.id.dateText);
            callEventText = (TextView) itemView.findViewById(R.id.callEventText);
        }
    }
}
