/*
 * Lists conference participants from CallData in a BaseAdapter-backed list. Each participant's
 * flags decide its label, whether the mic icon and the remove button show, and what a tap reports.
 * The remove button sends "Close", and a tap on a non-selectable row sends "Old User" or "New
 * User" to OnLogListClickListener. No holder is kept, so child views are looked up on every
 * getView call.
 */
package com.talvaFen.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.listener.OnLogListClickListener;

import java.util.ArrayList;

public class ConferenceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CallData> userList;
    private OnLogListClickListener clickListener;

    public ConferenceAdapter(Context context, ArrayList<CallData> userList, OnLogListClickListener clickListener) {
        this.context = context;
        this.userList = userList;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its index, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CallData user = userList.get(position);

        if (convertView == null) {
            // Inflated with a null parent; only a null convertView triggers inflation, and
            // recycled views are reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.conference_item, null);
        }
        RelativeLayout itemContent = (RelativeLayout) convertView.findViewById(R.id.itemContent);
        TextView name = (TextView) convertView.findViewById(R.id.calleeID);
        ImageView muteButton = (ImageView) convertView.findViewById(R.id.micIcon);
        ImageView removeButton = (ImageView) convertView.findViewById(R.id.closeButton);

        // Label priority: the main participant shows "Host", then participants in receive-call
        // state show their callee ID, and the rest show their display name.
        if (user.isMain())
            name.setText("Host");
        else if (user.isReceiveCallState())
            name.setText(user.getCalleeID());
        else
            name.setText(user.getDisplayName());

        if (user.isReceiveCallState())
            muteButton.setVisibility(View.VISIBLE);
        else
            muteButton.setVisibility(View.GONE);


        // The remove button appears only when all three hold: the participant is selectable, is
        // not the main one, and is in receive-call state.
        if (user.isSelectable() && !user.isMain()) {
            if (user.isReceiveCallState()) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(v -> clickListener.onItemClick(position, "Close"));
            } else {
                removeButton.setVisibility(View.GONE);
            }
        } else {
            removeButton.setVisibility(View.GONE);
        }


        // Selectable rows ignore taps; otherwise the receive-call state picks "Old User" or "New
        // User".
        itemContent.setOnClickListener(v -> {
            if (!user.isSelectable())
                if (user.isReceiveCallState()) clickListener.onItemClick(position, "Old User");
                else clickListener.onItemClick(position, "New User");
        });

        return convertView;
    }
}
