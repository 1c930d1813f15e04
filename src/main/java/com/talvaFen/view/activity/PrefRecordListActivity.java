/*
 * Lets the user change call-recording preferences: two switches for automatic audio and video
 * recording, two rows that choose how long recordings are kept, and two rows that open the
 * recording lists. ButterKnife binds the views in onCreate, and onResume loads the switches from
 * SharedData. Every change is written back through a fresh SharedData followed by save(). The
 * retention rows hand off to ItemPickerActivity with startActivityForResult, and the choice
 * returns through onActivityResult, matched by the request codes 106 and 107.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvaFen.R;
import com.talvaFen.util.SharedData;

import java.util.ArrayList;

public class PrefRecordListActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.switch_automatically_record_audio_calls)
    Switch switch_automatically_record_audio_calls;
    @Bind(R.id.switch_automatically_record_video_calls)
    Switch switch_automatically_record_video_calls;
    @Bind(R.id.recorded_video_files)
    RelativeLayout recorded_video_files;
    @Bind(R.id.recorded_audio_files)
    RelativeLayout recorded_audio_files;
    @Bind(R.id.audio_delete_after)
    RelativeLayout audio_delete_after;
    @Bind(R.id.video_delete_after)
    RelativeLayout video_delete_after;

    /**
     * Request codes; onActivityResult tells audio from video retention only by these values, so
     * each must stay distinct.
     */
    int AUDIO_DELETE_AFTER = 106;
    int VIDEO_DELETE_AFTER = 107;

    public static Intent createNewIntent(Context context) {
        return new Intent(context, PrefRecordListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_record_list);
        // Must follow setContentView, since binding looks up the views in the layout just set;
        // every listener below relies on the fields it fills.
        ButterKnife.bind(this);

        switch_automatically_record_audio_calls.setOnCheckedChangeListener(this);
        switch_automatically_record_video_calls.setOnCheckedChangeListener(this);
        recorded_audio_files.setOnClickListener(this);
        recorded_video_files.setOnClickListener(this);
        audio_delete_after.setOnClickListener(this);
        video_delete_after.setOnClickListener(this);
        tvTitle.setText("Record Section");
        back.setVisibility(View.VISIBLE);
        // Back closes the activity and plays the slide animation instead of the default
        // transition.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the switches reflect values saved elsewhere.
        // setChecked fires onCheckedChanged only when the state actually changes, and in that case
        // the same value is saved again.
        SharedData sharedData = new SharedData(this);
        switch_automatically_record_audio_calls.setChecked(sharedData.isRecordAudioAutomatically());
        switch_automatically_record_video_calls.setChecked(sharedData.isRecordVideoAutomatically());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields through the matching ViewBinder.unbind.
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {

        // The same seven labels are offered for audio and video retention, and the picker also
        // receives the currently stored value; for example, tapping the audio row starts the
        // picker with request code 106.
        ArrayList<String> values = new ArrayList<>();
        SharedData data = new SharedData(getApplicationContext());
        switch (v.getId()) {
            case R.id.audio_delete_after:

                values = new ArrayList<>();
                values.add("Keep forever");
                values.add("1 Week");
                values.add("2 Weeks");
                values.add("1 months");
                values.add("2 months");
                values.add("3 months");
                values.add("6 months");
                startActivityForResult(ItemPickerActivity.createNewIntent(PrefRecordListActivity.this, values, data.getAudio_delete_after()), AUDIO_DELETE_AFTER);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                break;

            case R.id.video_delete_after:

                values = new ArrayList<>();
                values.add("Keep forever");
                values.add("1 Week");
                values.add("2 Weeks");
                values.add("1 months");
                values.add("2 months");
                values.add("3 months");
                values.add("6 months");
                startActivityForResult(ItemPickerActivity.createNewIntent(PrefRecordListActivity.this, values, data.getVideo_delete_after()), VIDEO_DELETE_AFTER);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                break;
            // Both list rows open RecordListActivity and differ only in the "Title" extra they
            // pass.
            case R.id.recorded_audio_files:
                Intent intent = new Intent(PrefRecordListActivity.this, RecordListActivity.class);
                intent.putExtra("Title", "All recorded audio files");
                startActivity(intent);
                break;

            case R.id.recorded_video_files:
                intent = new Intent(PrefRecordListActivity.this, RecordListActivity.class);
                intent.putExtra("Title", "All recorded video files");
                startActivity(intent);
                break;


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SharedData sharedData = new SharedData(getApplicationContext());
        // Only an accepted pick is stored, and the stored value is the string the picker returns
        // under "selectedValue"; a cancelled picker leaves the setting untouched. An OK result
        // with any other request code still reaches save() without a change.
        if (resultCode == RESULT_OK) {
            if (requestCode == AUDIO_DELETE_AFTER) {
                sharedData.setAudio_delete_after(data.getStringExtra("selectedValue"));
            } else if (requestCode == VIDEO_DELETE_AFTER) {
                sharedData.setVideo_delete_after(data.getStringExtra("selectedValue"));
            }
            sharedData.save();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the switch's new state straight to the matching preference, so a toggle takes
        // effect without any confirm step; both switches share this one listener and are told
        // apart by view id.
        SharedData sharedData = new SharedData(this);

        switch (buttonView.getId()) {
            case R.id.switch_automatically_record_audio_calls:
                if (isChecked)
                    sharedData.setRecordAudioAutomatically(true);
                else
                    sharedData.setRecordAudioAutomatically(false);

                sharedData.save();
                break;
            case R.id.switch_automatically_record_video_calls:
                if (isChecked)
                    sharedData.setRecordVideoAutomatically(true);
                else
                    sharedData.setRecordVideoAutomatically(false);

                sharedData.save();
                break;

        }
    }
}
