/*
 * Lists either every recorded audio file or every recorded video file from the call database,
 * depending on the title passed in the intent. Tapping a row hands that file to an external player
 * through an `ACTION_VIEW` intent. The list that fills the adapter is the same list used to look
 * up a tapped row.
 */
package com.talvaFen.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnRecordListClickListener;
import com.talvaFen.view.adapters.RecordListAdapter;

import java.io.File;
import java.util.ArrayList;

public class RecordListActivity extends AppCompatActivity implements OnRecordListClickListener {

    private RecyclerView recordList;
    private ArrayList<CallData> list;
    /**
     * Set once in `onCreate` and used both to choose the query and to choose the MIME type of a
     * tapped file.
     */
    private boolean isVideo = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list_view);

        String title = getIntent().getStringExtra("Title");

        // Only the exact title "All recorded audio files" selects audio; any other title shows
        // video.
        isVideo = !title.contentEquals("All recorded audio files");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView pageTitle = (TextView) toolbar.findViewById(R.id.title);
        ImageView back = (ImageView) toolbar.findViewById(R.id.back);

        pageTitle.setText(title);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        });

        recordList = (RecyclerView) findViewById(R.id.recordList);

        setAdapterForList();
    }

    /**
     * The query runs again on each call; the divider decoration is added on each call too.
     */
    private void setAdapterForList() {

        if (isVideo) {
            list = RecentIMDBController.with(this).getAllVideoRecordingFilesWithoutDate();
        } else {
            list = RecentIMDBController.with(this).getAllAudioRecordingFilesWithoutDate();
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recordList.setLayoutManager(mLayoutManager);
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));

        RecordListAdapter adapter = new RecordListAdapter(list, this);
        recordList.setAdapter(adapter);
    }

    @Override
    public void onRecordListClickListener(int position) {
        if (isVideo) {
            playMediaFile(list.get(position).getRecordingFilePath(), "video/*");
        } else {
            playMediaFile(list.get(position).getRecordingFilePath(), "audio/*");
        }
    }

    private void playMediaFile(String path, String type) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri pathUri = FileProvider.getUriForFile(RecordListActivity.this, "com.talvaFen.fileprovider",
                    new File(path));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(pathUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            Uri pathUri = Uri.fromFile(new File(path));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(pathUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }


}
