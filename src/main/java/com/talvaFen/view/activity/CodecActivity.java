/*
 * Shows a settings screen of on/off switches, one per audio or video codec, and keeps them in step
 * with the codec sets stored through SharedData. On each resume, updateView reads the stored audio
 * and video sets and turns on the switch for every number in them via updateCodecView. Toggling a
 * switch reaches onCheckedChanged, which maps its id to a fixed number and to audio or video, and
 * updateCodec then adds or removes that number in the matching stored set, saves it and calls
 * SipManager.addCodec. The numbers in updateCodecView and onCheckedChanged must agree pairwise for
 * the screen to show what was saved.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvaFen.R;
import com.talvaFen.manager.SipManager;
import com.talvaFen.util.SharedData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CodecActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set to this activity in onCreate and used by updateCodec to open SharedData; it is null
     * until onCreate has run.
     */
    Context context;
    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.switch_g729)
    Switch switchG729;
    @Bind(R.id.switch_opus)
    Switch switchOpus;
    @Bind(R.id.switch_g722)
    Switch switchG722;
    @Bind(R.id.switch_pcma)
    Switch switchPCMA;
    @Bind(R.id.switch_pcmu)
    Switch switchPCMU;
    @Bind(R.id.switch_speex_nb_8)
    Switch switchSPEEX;
    @Bind(R.id.switch_speex_nb_16)
    Switch switchSPEEXWB;
    @Bind(R.id.switch_amr)
    Switch switchAMR;
    @Bind(R.id.switch_amr_wb)
    Switch switchAMRWB;
    @Bind(R.id.switch_gsm)
    Switch switchGSM;
    @Bind(R.id.switch_ilbc)
    Switch switchILBC;
    @Bind(R.id.switch_isacwb_16)
    Switch switchIsac;
    @Bind(R.id.switch_switch_isacswb_32)
    Switch switchIsacWB;
    @Bind(R.id.switch_h264)
    Switch switchH264;
    @Bind(R.id.switch_vp8)
    Switch switchVP8;
    @Bind(R.id.switch_vp9)
    Switch switchVP9;

    /**
     * Builds an explicit intent with no extras; the screen takes all of its state from SharedData.
     */
    public static Intent createNewIntent(Context context) {
        return new Intent(context, CodecActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codec);

        ButterKnife.bind(this);
        context = this;

        // All sixteen codec switches share this activity as listener, so onCheckedChanged tells
        // them apart by view id. Registration happens before onResume calls updateView, so
        // switches turned on there also fire the listener.
        switchG729.setOnCheckedChangeListener(this);
        switchOpus.setOnCheckedChangeListener(this);
        switchG722.setOnCheckedChangeListener(this);
        switchPCMA.setOnCheckedChangeListener(this);
        switchPCMU.setOnCheckedChangeListener(this);
        switchSPEEX.setOnCheckedChangeListener(this);
        switchSPEEXWB.setOnCheckedChangeListener(this);
        switchAMRWB.setOnCheckedChangeListener(this);
        switchAMR.setOnCheckedChangeListener(this);
        switchGSM.setOnCheckedChangeListener(this);
        switchILBC.setOnCheckedChangeListener(this);
        switchH264.setOnCheckedChangeListener(this);
        switchVP8.setOnCheckedChangeListener(this);
        switchVP9.setOnCheckedChangeListener(this);
        switchIsac.setOnCheckedChangeListener(this);
        switchIsacWB.setOnCheckedChangeListener(this);

        tvTitle.setText("Codec Info");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and then overriding the transition gives the same slide animation as
                // onBackPressed.
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Only switches on, never off: a number present in a stored set checks its switch, while a
     * switch whose number is missing keeps whatever state it had. Each stored entry must parse as
     * an int, or Integer.parseInt throws NumberFormatException. Because listeners are already
     * attached, checking a switch that was off calls onCheckedChanged, which re-adds the same
     * number and calls SipManager.addCodec.
     */
    void updateView() {
        SharedData sharedData = new SharedData(getApplicationContext());
        Set<String> codec = sharedData.getAudiocodecList();
        ArrayList<String> audioCodecs = new ArrayList<>(codec);
        for (String s : audioCodecs) {
            int val = Integer.parseInt(s);
            updateCodecView(val);
        }

        Set<String> codec2 = sharedData.getVideocodecList();
        ArrayList<String> videoCodecs = new ArrayList<>(codec2);
        for (String s : videoCodecs) {
            int val = Integer.parseInt(s);
            updateCodecView(val);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view fields that ButterKnife.bind set in onCreate.
        ButterKnife.unbind(this);
    }

    // Codec values are RTP payload types
    void updateCodecView(int codecval) {
        Log.e("updateCodecView", "--" + codecval);
        // Numbers not listed here are ignored. For example a stored audio entry "18" parses to 18
        // and checks switchG729, while "125" from the video set checks switchH264; one switch
        // statement serves both sets.
        switch (codecval) {
            case 97:
                switchILBC.setChecked(true);
                break;
            case 3:
                switchGSM.setChecked(true);
                break;
            case 18:
                switchG729.setChecked(true);
                break;
            case 100:
                switchSPEEX.setChecked(true);
                break;
            case 102:
                switchSPEEXWB.setChecked(true);
                break;
            case 98:
                switchAMR.setChecked(true);
                break;
            case 99:
                switchAMRWB.setChecked(true);
                break;
            case 0:
                switchPCMU.setChecked(true);
                break;
            case 8:
                switchPCMA.setChecked(true);
                break;
            case 9:
                switchG722.setChecked(true);
                break;
            case 105:
                switchOpus.setChecked(true);
                break;
            case 103:
                switchIsac.setChecked(true);
                break;
            case 104:
                switchIsacWB.setChecked(true);
                break;
            case 120:
                switchVP8.setChecked(true);
                break;
            case 122:
                switchVP9.setChecked(true);
                break;
            case 125:
                switchH264.setChecked(true);
                break;
        }
    }

    /**
     * codecPrio is the codec's number, stored as its decimal string, so 105 becomes "105". Adding
     * ignores duplicates and removal is skipped when the entry is absent, so repeating a call with
     * the same arguments leaves the set unchanged. A null stored set is replaced by an empty one
     * before the change. For audio and video alike, SipManager.addCodec(this) runs only after the
     * set has been written back and saved.
     */
    void updateCodec(boolean isVideoCodec, boolean isEnable, int codecPrio) {
        SharedData sharedData = new SharedData(context);

        if (isVideoCodec) {
            Set<String> codec = sharedData.getVideocodecList();
            if (codec == null)
                codec = new HashSet<>();
            if (isEnable) {
                codec.add("" + codecPrio);
            } else {
                if (codec.contains("" + codecPrio))
                    codec.remove("" + codecPrio);
            }
            sharedData.setVideocodecList(codec);
            sharedData.save();
        } else {
            Set<String> codec = sharedData.getAudiocodecList();
            if (codec == null)
                codec = new HashSet<>();
            if (isEnable) {
                codec.add("" + codecPrio);
            } else {
                if (codec.contains("" + codecPrio))
                    codec.remove("" + codecPrio);
            }
            sharedData.setAudiocodecList(codec);
            sharedData.save();
        }

        SipManager.getInstance().addCodec(this);
    }

    /**
     * Reads the state from the switch field rather than the isChecked argument; both hold the same
     * value here. Thirteen ids are passed as audio and three (switch_vp8, switch_vp9, switch_h264)
     * as video, each with the number that updateCodecView maps back to that switch, e.g.
     * switch_opus sends 105 and 105 checks switchOpus.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_g729:
                updateCodec(false, switchG729.isChecked(), 18);
                break;
            case R.id.switch_opus:
                updateCodec(false, switchOpus.isChecked(), 105);
                break;
            case R.id.switch_g722:
                updateCodec(false, switchG722.isChecked(), 9);
                break;
            case R.id.switch_pcma:
                updateCodec(false, switchPCMA.isChecked(), 8);
                break;
            case R.id.switch_pcmu:
                updateCodec(false, switchPCMU.isChecked(), 0);
                break;
            case R.id.switch_speex_nb_8:
                updateCodec(false, switchSPEEX.isChecked(), 100);
                break;
            case R.id.switch_speex_nb_16:
                updateCodec(false, switchSPEEXWB.isChecked(), 102);
                break;
            case R.id.switch_amr:
                updateCodec(false, switchAMR.isChecked(), 98);
                break;
            case R.id.switch_amr_wb:
                updateCodec(false, switchAMRWB.isChecked(), 99);
                break;
            case R.id.switch_gsm:
                updateCodec(false, switchGSM.isChecked(), 3);
                break;
            case R.id.switch_ilbc:
                updateCodec(false, switchILBC.isChecked(), 97);
                break;
            case R.id.switch_isacwb_16:
                updateCodec(false, switchIsac.isChecked(), 103);
                break;
            case R.id.switch_switch_isacswb_32:
                updateCodec(false, switchIsacWB.isChecked(), 104);
                break;
            case R.id.switch_vp8:
                updateCodec(true, switchVP8.isChecked(), 120);
                break;
            case R.id.switch_vp9:
                updateCodec(true, switchVP9.isChecked(), 122);
                break;
            case R.id.switch_h264:
                updateCodec(true, switchH264.isChecked(), 125);
                break;
        }
    }
}
