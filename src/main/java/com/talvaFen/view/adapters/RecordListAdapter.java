/*
 * Lists recorded calls by the file name of each CallData's recording path and reports a tap on a
 * name to the listener with its list position. The adapter keeps the list it was given, not a
 * copy, so changes made by the caller show once the adapter is notified.
 */
package com.talvaFen.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.listener.OnRecordListClickListener;

import java.io.File;
import java.util.ArrayList;

public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.MyViewHolder> {

    private ArrayList<CallData> logList;
    private OnRecordListClickListener clickListener;

    public RecordListAdapter(ArrayList<CallData> recordcalllogList, OnRecordListClickListener clickListener) {
        this.logList = recordcalllogList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        CallData callData = logList.get(position);

        try {
            // getName keeps only the last path segment, so "/rec/call_1.wav" shows as
            // "call_1.wav". A null path makes the File constructor throw, and the row then shows
            // "File".
            String filepath = new File(callData.getRecordingFilePath()).getName();
            holder.fileName.setText(filepath);
        } catch (Exception e) {
            e.printStackTrace();
            holder.fileName.setText("File");
        }

        // The position is fixed at bind time, so the adapter must be notified after any list
        // change for the reported index to stay right.
        holder.fileName.setOnClickListener(v ->{
            clickListener.onRecordListClickListener(position);
        });
    }

    @Override
    public int getItemCount() {
        return logList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView fileName;

        MyViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
        }
    }
}
