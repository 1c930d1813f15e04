/*
 * Shows and edits the app's call and media settings. Each resume, updateView reads the stored
 * values into the switches and text fields. Each switch change or RTP port edit is written back
 * through a new SharedData object and save(), and many are also applied at once to the PortSipSdk
 * held by MyApplication. List-type settings are picked in ItemPickerActivity, started for a result
 * with a request code, and onActivityResult stores the choice, shows it and, for some, pushes it
 * to the SDK or SipManager. Because listeners are attached in onCreate, before the first
 * updateView, programmatic setChecked and setText calls also run the save and apply logic.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;

import java.util.ArrayList;
import java.util.List;

/**
 * One onCheckedChanged and one onClick handle every switch and row, dispatching on the view id.
 */
public class PreferenceActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.back)
    ImageView back;

    @Bind(R.id.btnVideoResoultion)
    RelativeLayout btnVideoResolution;
    @Bind(R.id.btnVideoFrameRate)
    RelativeLayout btnVideoFrameRate;
    @Bind(R.id.btnVideoBitRate)
    RelativeLayout btnVideoBitRate;
    @Bind(R.id.btnSrtp)
    RelativeLayout btnSrtp;
    @Bind(R.id.btnDTMF)
    RelativeLayout btnDTMF;
    @Bind(R.id.btnForwardIncomingCalls)
    RelativeLayout btnForwardIncomingCalls;
    @Bind(R.id.btn_record_view)
    RelativeLayout btn_record_view;

    @Bind(R.id.switch_allow_voip_calls)
    Switch switchAllowVoipCalls;
    @Bind(R.id.switch_force_background)
    Switch switch_force_background;
    @Bind(R.id.switch_push_notification)
    Switch switch_push_notification;
    @Bind(R.id.switch_voice_activity_detection)
    Switch switch_voice_activity_detection;
    @Bind(R.id.switch_comfort_noise_generator)
    Switch switch_comfort_noise_generator;
    @Bind(R.id.switch_play_dtmf_back_to_me)
    Switch switch_play_dtmf_back_to_me;
    @Bind(R.id.switch_disturbed)
    Switch switch_disturbed;
    @Bind(R.id.switch_enable_prack)
    Switch switch_enable_prack;
    @Bind(R.id.switch_ims)
    Switch switch_ims;
    @Bind(R.id.switch_passive_session_timer)
    Switch switch_passive_session_timer;

    @Bind(R.id.switch_video_nack_feature)
    Switch switch_video_nack_feature;
    @Bind(R.id.switch_standard)
    Switch switch_standard;
    @Bind(R.id.switch_advanced)
    Switch switch_advanced;

    @Bind(R.id.tv_srtp)
    TextView tv_srtp;
    @Bind(R.id.tv_send_dtmf)
    TextView tv_send_dtmf;
    @Bind(R.id.tv_video_resolution)
    TextView tv_video_resolution;
    @Bind(R.id.tv_video_frame_rate)
    TextView tv_video_frame_rate;
    @Bind(R.id.tv_video_bit_rate)
    TextView tv_video_bit_rate;
    /**
     * Editable port field; its text changes are saved by the watcher set in onCreate.
     */
    @Bind(R.id.tv_rtp_port)
    EditText tv_rtp_port;


    /**
     * Request codes passed to startActivityForResult. onActivityResult tells the pickers apart by
     * them, so the six values must stay distinct.
     */
    int VIDEO_RESOLUTION_INTENT=101;
    int VIDEO_FRAME_INTENT=102;
    int VIDEO_BITRATE_INTENT=103;
    int SRTP_INTENT=104;
    int DTMF_INTENT=105;

    int FORWARD_INTENT=106;
    /**
     * Plain explicit intent with no extras; callers start the screen with it.
     */
    public static Intent createNewIntent(Context context) {
        return new Intent(context, PreferenceActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        // Must follow setContentView, because the views are looked up in the inflated layout. Must
        // also precede the listener setup below, which uses the bound fields.
        ButterKnife.bind(this);

        // These listeners are active before onResume calls updateView. CompoundButton.setChecked
        // notifies only when the state actually changes, so every switch whose stored value
        // differs from its current state re-runs its handler. For allow VoIP calls, that means
        // registerApp or unregisterSDK.
        switchAllowVoipCalls.setOnCheckedChangeListener(this);
        switch_force_background.setOnCheckedChangeListener(this);
        switch_push_notification.setOnCheckedChangeListener(this);
        switch_voice_activity_detection.setOnCheckedChangeListener(this);
        switch_comfort_noise_generator.setOnCheckedChangeListener(this);
        switch_video_nack_feature.setOnCheckedChangeListener(this);
        switch_play_dtmf_back_to_me.setOnCheckedChangeListener(this);

        switch_standard.setOnCheckedChangeListener(this);
        switch_advanced.setOnCheckedChangeListener(this);

        switch_disturbed.setOnCheckedChangeListener(this);

        switch_enable_prack.setOnCheckedChangeListener(this);

        switch_ims.setOnCheckedChangeListener(this);

        switch_passive_session_timer.setOnCheckedChangeListener(this);


        btnVideoFrameRate.setOnClickListener(this);
        btnVideoResolution.setOnClickListener(this);
        btnVideoBitRate.setOnClickListener(this);
        btnSrtp.setOnClickListener(this);
        btnDTMF.setOnClickListener(this);
        btnForwardIncomingCalls.setOnClickListener(this);
        btn_record_view.setOnClickListener(this);


        tvTitle.setText("Preference");
        back.setVisibility(View.VISIBLE);
        // Closes the screen with the same slide animation that onBackPressed uses.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });
        // Saves the port on every keystroke, not only when editing ends. updateView's setText also
        // goes through here. Example: a stored 0 makes updateView show "10000", and this watcher
        // then stores 10000.
        tv_rtp_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field is stored as port 0
                String rtpPort=(s.length()==0)?"0":s.toString();
                // Text that is not an int, such as "99999999999" (over Integer.MAX_VALUE), throws
                // NumberFormatException. It is only printed, so the previously stored port stays.
                try{
                    SharedData sharedData=new SharedData(getApplicationContext());
                    sharedData.setRtpport(Integer.parseInt(rtpPort));
                    sharedData.save();
                }catch(NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so values changed while another screen was on top are shown
        // again.
        updateView();

    }

    /**
     * Reads every setting from a new SharedData object and writes it into the matching view. This
     * may fire the check and text listeners described in onCreate.
     */
    void updateView() {
        SharedData sharedData = new SharedData(getApplicationContext());
        switchAllowVoipCalls.setChecked(sharedData.getAllowVoipCalls());
        switch_force_background.setChecked(sharedData.getForceBackground());
        switch_push_notification.setChecked(sharedData.getPushNotification());
        switch_voice_activity_detection.setChecked(sharedData.getVoiceActivityDetection());
        switch_comfort_noise_generator.setChecked(sharedData.getComfortNoiseGenerator());
        switch_play_dtmf_back_to_me.setChecked(sharedData.getPlayDtmfTone());
        switch_disturbed.setChecked(sharedData.getDisturbed());
        switch_enable_prack.setChecked(sharedData.getPrack());
        switch_ims.setChecked(sharedData.getIms());
        switch_passive_session_timer.setChecked(sharedData.getSessiontimer());

        // A stored 0 is displayed as 10000 instead of 0.
        if(sharedData.getRtpport()==0)
            tv_rtp_port.setText("10000");
        else
            tv_rtp_port.setText(""+sharedData.getRtpport());

        // The two layout switches are always set opposite each other, from one stored boolean.
        if (sharedData.getKeyboardLayoutAdvance()) {
            switch_advanced.setChecked(true);
            switch_standard.setChecked(false);
        } else {
            switch_advanced.setChecked(false);
            switch_standard.setChecked(true);
        }

        // Concatenating with "" turns whatever the getters return into text for setText.
        tv_video_resolution.setText("" + sharedData.getVideoResolution());
        tv_video_frame_rate.setText("" + sharedData.getVideoFrame());
        tv_video_bit_rate.setText("" + sharedData.getVideoBitRate());
        switch_video_nack_feature.setChecked(sharedData.getVideoNack());
        tv_srtp.setText(sharedData.getSrtp());
        tv_send_dtmf.setText(sharedData.getDtmf());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the superclass has torn the activity down.
        ButterKnife.unbind(this);
    }

    /**
     * Registers or unregisters through SipManager first, then stores the flag. The stored value is
     * written even if that call has no effect.
     */
    void allowVoip(boolean b) {
        if (b) {
            SipManager.getInstance().registerApp(this);

        } else {
            SipManager.getInstance().unregisterSDK(this);
        }
        SharedData sharedData = new SharedData(this);
        sharedData.setAllowVoipCalls(b);
        sharedData.save();

    }

    /**
     * Force background and push notification exclude each other. Unchecking the push switch
     * re-enters pushNotification(false), which saves force background false. The save here runs
     * afterwards, so its value wins. Example: b true with push on ends with force true and push
     * false stored. When b is false, push is also stored false.
     */
    void forceBackground(boolean b) {
        if (b) {
            switch_push_notification.setChecked(false);
        }
        SharedData sharedData = new SharedData(this);
        sharedData.setForceBackground(b);
        sharedData.setPushNotification(false);
        sharedData.save();
    }

    /**
     * Mirror of forceBackground. Example: b true with force background on. Unchecking that switch
     * runs forceBackground(false), saving push false. This method then saves push true and force
     * false, which wins.
     */
    void pushNotification(boolean b) {
        if (b) {
            switch_force_background.setChecked(false);
        }
        SharedData sharedData = new SharedData(this);
        sharedData.setForceBackground(false);
        sharedData.setPushNotification(b);
        sharedData.save();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Created once per event. The cast requires the application class to be MyApplication.
        SharedData sharedData = new SharedData(this);
        PortSipSdk portSipSdk = ((MyApplication) getApplicationContext()).getPortSIPSDK();

        switch (buttonView.getId()) {
            case R.id.switch_allow_voip_calls:
                allowVoip(isChecked);
                break;
            case R.id.switch_force_background:
                forceBackground(isChecked);
                break;
            case R.id.switch_push_notification:
                pushNotification(isChecked);
                break;
            // Keeps the two layout switches opposite. Setting the other switch re-enters this
            // method for it. The recursion stops because setChecked does not notify when the state
            // is unchanged. Example: checking standard while advanced is on runs the advanced case
            // with false, which saves advance false. Unchecking standard turns advanced on.
            case R.id.switch_standard:
                if (isChecked) {
                    switch_advanced.setChecked(false);
                    switch_standard.setChecked(true);
                } else {
                    switch_advanced.setChecked(true);
                    switch_standard.setChecked(false);
                }
                if (isChecked) {
                    sharedData.setKeyboardLayoutAdvance(false);
                } else {
                    sharedData.setKeyboardLayoutAdvance(true);
                }
                sharedData.save();
                break;
            case R.id.switch_advanced:
                if (isChecked) {
                    switch_advanced.setChecked(true);
                    switch_standard.setChecked(false);
                } else {
                    switch_advanced.setChecked(false);
                    switch_standard.setChecked(true);
                }
                if (isChecked) {
                    sharedData.setKeyboardLayoutAdvance(true);
                } else {
                    sharedData.setKeyboardLayoutAdvance(false);
                }
                sharedData.save();
                break;
            // This case and the ones after it that use the SDK save first, then apply the same
            // flag to PortSipSdk right away.
            case R.id.switch_video_nack_feature:
                sharedData.setVideoNack(isChecked);
                sharedData.save();
               portSipSdk.setVideoNackStatus(isChecked);
                break;
            case R.id.switch_voice_activity_detection:
                sharedData.setVoiceActivityDetection(isChecked);
                sharedData.save();
                portSipSdk.enableVAD(isChecked);
                break;
            case R.id.switch_comfort_noise_generator:
                sharedData.setComfortNoiseGenerator(isChecked);
                sharedData.save();
                portSipSdk.enableCNG(isChecked);
                break;
            // Only stored; nothing is sent to the SDK here.
            case R.id.switch_play_dtmf_back_to_me:
                sharedData.setPlayDtmfTone(isChecked);
                sharedData.save();
                break;
            // Turning do-not-disturb on also unchecks push notification. That runs
            // pushNotification(false) with its own SharedData before this object saves. Turning it
            // off leaves push untouched.
            case R.id.switch_disturbed:
                sharedData.setDisturbed(isChecked);
                portSipSdk.setDoNotDisturb(isChecked);
                if (isChecked) {
                    switch_push_notification.setChecked(false);
                    sharedData.setPushNotification(false);
                }
                sharedData.save();
                break;
            case R.id.switch_enable_prack:
                sharedData.setPrack(isChecked);
                sharedData.save(); 
                portSipSdk.enableReliableProvisional(isChecked);
                break;
            case R.id.switch_ims:
                sharedData.setIms(isChecked);
                sharedData.save();
                portSipSdk.enable3GppTags(isChecked);
                break;
            case R.id.switch_passive_session_timer:
                sharedData.setSessiontimer(isChecked);
                sharedData.save();
                // Checking passes 90 to enableSessionTimer; unchecking calls disableSessionTimer.
                if(isChecked)
                portSipSdk.enableSessionTimer(90);
                else
                portSipSdk.disableSessionTimer();
                break;


        }
    }

    @Override
    public void onClick(View v) {
        // Filled only by the matching case. ItemPickerActivity receives the options plus the
        // currently stored value.
        ArrayList<String > list=new ArrayList<String>();
        SharedData sharedData = new SharedData(getApplicationContext());
        switch (v.getId()){

            // Opened without a result, so onActivityResult gets nothing from it.
            case R.id.btn_record_view:
                startActivity(PrefRecordListActivity.createNewIntent(this));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btnVideoFrameRate:
                list.add("5 fps");
                list.add("10 fps");
                list.add("15 fps");
                list.add("20 fps");
                list.add("30 fps");

                // The request code chosen here decides which branch of onActivityResult stores the
                // pick.
                this.startActivityForResult(ItemPickerActivity.createNewIntent(this,list,sharedData.getVideoFrame()),VIDEO_FRAME_INTENT);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btnVideoResoultion:
                list.add("QCIF <176 * 120>");
                list.add("CIF <352 * 240>");
                list.add("720p <1280 * 720>");
                this.startActivityForResult(ItemPickerActivity.createNewIntent(this,list,sharedData.getVideoResolution()),VIDEO_RESOLUTION_INTENT);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btnVideoBitRate:
                list.add("128 kbps");
                list.add("256 kbps");
                list.add("384 kbps");
                list.add("512 kbps");
                list.add("768 kbps");
                list.add("1024 kbps");
                list.add("2048 kbps");
                list.add("3072 kbps");
                list.add("4096 kbps");
                this.startActivityForResult(ItemPickerActivity.createNewIntent(this,list,sharedData.getVideoBitRate()),VIDEO_BITRATE_INTENT);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btnSrtp:
                list.add("None");
                list.add("Force");
                list.add("Prefer");
                this.startActivityForResult(ItemPickerActivity.createNewIntent(this,list,sharedData.getSrtp()),SRTP_INTENT);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btnDTMF:
                list.add("RFC 2833");
                list.add("SIP INFO");
                this.startActivityForResult(ItemPickerActivity.createNewIntent(this,list,sharedData.getDtmf()),DTMF_INTENT);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
           case R.id.btnForwardIncomingCalls:
                 list.add("Disable forward");
                 list.add("Forward all");
                 list.add("Forward when busy");
                 list.add("Forward when no answer");
                 // Uses the call-forward factory of ItemPickerActivity instead of createNewIntent.
                 this.startActivityForResult(ItemPickerActivity.createNewIntentForCallForward(this,list,sharedData.getCallForwardMode()),FORWARD_INTENT);
                 overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
               break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedData sharedData = new SharedData(getApplicationContext());
        // A cancelled picker (any result other than RESULT_OK) changes nothing. With RESULT_OK,
        // data is read without a null check.
        if(resultCode==RESULT_OK){
            if(requestCode==VIDEO_RESOLUTION_INTENT)
            {
                String selectedValue=data.getStringExtra("selectedValue");

                sharedData.setVideoResolution(selectedValue);
                // SipManager applies the video settings it reads from storage, so they are saved
                // first.
                sharedData.save();
                SipManager.getInstance().updatevideoProperty(this);
                tv_video_resolution.setText(selectedValue);
            }
            else if(requestCode==VIDEO_FRAME_INTENT){
                String selectedValue=data.getStringExtra("selectedValue");
                sharedData.setVideoFrame(selectedValue);
                sharedData.save();
                SipManager.getInstance().updatevideoProperty(this);
                tv_video_frame_rate.setText(selectedValue);
            }
           else if(requestCode==VIDEO_BITRATE_INTENT){
                String selectedValue=data.getStringExtra("selectedValue");
                sharedData.setVideoBitRate(selectedValue);
                sharedData.save();
                SipManager.getInstance().updatevideoProperty(this);
                tv_video_bit_rate.setText(selectedValue);
            }
            else if(requestCode==SRTP_INTENT){
                // Shown and stored, then mapped through SipManager.getSRTPMode and applied to the
                // SDK. Persistence happens at the final save below.
                String selectedValue=data.getStringExtra("selectedValue");
                tv_srtp.setText(selectedValue);
                sharedData.setSrtp(selectedValue);
                ((MyApplication) getApplicationContext()).getPortSIPSDK().setSrtpPolicy(SipManager.getInstance().getSRTPMode(selectedValue,this));
            }
            else if(requestCode==DTMF_INTENT){
                String selectedValue=data.getStringExtra("selectedValue");
                // The DTMF choice is stored and shown; CallActivity sends keys with its method.
                sharedData.setDtmf(selectedValue);
                tv_send_dtmf.setText(selectedValue);
            }

            else if(requestCode == FORWARD_INTENT){
                // Logs the stored forward destination before the mode changes.
                Log.e("forwarded number:",sharedData.getCallForwardDestination());
               String forwardMode = data.getStringExtra("selectedValue");
                // Saved before SipManager.setCallForwardMode, which reads it from storage.
                sharedData.setCallForwardMode(forwardMode);
                sharedData.save();
                SipManager.getInstance().setCallForwardMode(this);
            }
            // Persists the SRTP and DTMF branches, which do not save themselves. For the other
            // branches it saves again with no new changes.
            sharedData.save();
        }
    }
}
