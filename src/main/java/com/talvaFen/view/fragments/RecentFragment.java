/*
 * Shows the call log in a list filtered by a three-way segment (all, missed, recorded) and by
 * search text. Each change builds a new adapter over a fresh list from RecentIMDBController.
 * currentSegment holds the chosen segment as a string, and the search, close and resume handlers
 * use it to pick their query. A row reports a "CALL" or "DETAIL" action: the first repeats the
 * entry's audio or video call through SipManager, and the second opens RecentDetailsActivity with
 * the entry's UUID. The delete button asks for confirmation before removing the whole log.
 */
package com.talvaFen.view.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnLogListClickListener;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.view.activity.RecentDetailsActivity;
import com.talvaFen.view.adapters.CallLogListAdapter;

import java.util.ArrayList;

import org.webrtc.ContextUtils;

public class RecentFragment extends Fragment {

    SegmentedButtonGroup segmentedButtonGroup;
    ImageButton imageButton;
    /**
     * Obtained again each time the view is created.
     */
    RecentIMDBController controller;
    SearchView searchView;
    /**
     * Must match the "All", "Missed" and "Recorded" case labels exactly; any other value makes
     * every switch below load nothing.
     */
    String currentSegment = "All";
    CallLogListAdapter adapter;
    RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent, container, false);
        controller = RecentIMDBController.with(this);
        segmentedButtonGroup = (SegmentedButtonGroup) root.findViewById(R.id.segmentedButtonGroup);
        imageButton = (ImageButton) root.findViewById(R.id.deleteButton);
        searchView = (SearchView) root.findViewById(R.id.searchView);
        listView = (RecyclerView) root.findViewById(R.id.listView);
        // Positions 0, 1 and 2 select all, missed and recorded entries; any other position changes
        // nothing.
        segmentedButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                final ArrayList<CallData> logList;
                switch (position) {
                    case 0:
                        Log.d("Segment", "All");
                        currentSegment = "All";
                        logList = controller.getAllParentCallLog();
                        setAdapterForList(logList);
                        break;
                    case 1:
                        Log.d("Segment", "Missed");
                        currentSegment = "Missed";
                        logList = controller.getAllMissedParentCallLog();
                        setAdapterForList(logList);
                        break;
                    case 2:
                        currentSegment = "Recorded";
                        Log.d("Segment", "Recorded");
                        logList = controller.getAllRecordedParentCallLog();
                        setAdapterForList(logList);
                        break;
                }
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change in the text runs the search query for the current segment and
                // replaces the adapter.
                ArrayList<CallData> list;
                Log.d("Search Text : ", newText);
                switch (currentSegment) {
                    case "All":
                        list = controller.getAllSearchParentCallLog(newText);
                        setAdapterForList(list);
                        break;

                    case "Missed":
                        list = controller.getAllSearchMissedParentCallLog(newText);
                        setAdapterForList(list);
                        break;

                    case "Recorded":
                        list = controller.getAllSearchRecordedParentCallLog(newText);
                        setAdapterForList(list);
                        break;
                }

                return false;
            }
        });

        // Closing the search restores the unfiltered list of the current segment.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                final ArrayList<CallData> logList;
                switch (currentSegment) {
                    case "All":
                        logList = controller.getAllParentCallLog();
                        setAdapterForList(logList);
                        break;
                    case "Missed":
                        logList = controller.getAllMissedParentCallLog();
                        setAdapterForList(logList);
                        break;
                    case "Recorded":
                        logList = controller.getAllRecordedParentCallLog();
                        setAdapterForList(logList);
                        break;
                }
                return false;
            }
        });


        // The layout manager uses the application context from WebRTC's ContextUtils, while the
        // divider uses the activity.
        LinearLayoutManager manager = new LinearLayoutManager(ContextUtils.getApplicationContext());
        listView.setLayoutManager(manager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Starts on the full log, which matches the default value of currentSegment.
        ArrayList<CallData> logList = controller.getAllParentCallLog();
        setAdapterForList(logList);
        return root;
    }

    /**
     * Reloads the current segment so entries changed while the fragment was hidden appear; any
     * search text is not applied again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<CallData> logList;
        switch (currentSegment) {
            case "All":
                logList = controller.getAllParentCallLog();
                setAdapterForList(logList);
                break;
            case "Missed":
                logList = controller.getAllMissedParentCallLog();
                setAdapterForList(logList);
                break;
            case "Recorded":
                logList = controller.getAllRecordedParentCallLog();
                setAdapterForList(logList);
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; YES removes every log entry and then
     * shows the all list.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("CallerIP");
        builder.setMessage("Are you sure to delete all?");
        builder.setCancelable(false);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                controller.removeAllCallLog();
                ArrayList<CallData> logList = controller.getAllParentCallLog();
                setAdapterForList(logList);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * A new adapter is built on each call, and the click listener keeps this logList, so a row
     * index always points into the list the adapter is showing.
     */
    private void setAdapterForList(final ArrayList<CallData> logList) {
        adapter = new CallLogListAdapter(logList, new OnLogListClickListener() {
            @Override
            public void onItemClick(int index, String action) {
                switch (action) {
                    case "CALL":
                        // The entry's video flag decides both the callee mode and the kind of call
                        // placed.
                        CallData data = logList.get(index);
                        if (data.isVideoCall()) {
                            MyApplication.getInstance().setCalleeID(data.getCalleeID(), true);
                            SipManager.getInstance().makeCall(data.getCalleeID(), true,getActivity());
                        } else {
                            MyApplication.getInstance().setCalleeID(data.getCalleeID(), false);
                            SipManager.getInstance().makeCall(data.getCalleeID(), false,getActivity());
                        }
                        break;
                    case "DETAIL":
                        showDetailsPage(logList.get(index).getUuid());
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the entry's UUID under the "UUID" extra, then applies the slide animations right
     * after starting the activity.
     */
    private void showDetailsPage(String uuid) {
        Intent recentDetailsIntent = new Intent(getActivity(), RecentDetailsActivity.class);
        recentDetailsIntent.putExtra("UUID", uuid);
        getActivity().startActivity(recentDetailsIntent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
