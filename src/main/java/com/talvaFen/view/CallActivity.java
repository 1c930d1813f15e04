/*
 * Runs the screen for one SIP call, outgoing or incoming, chosen by the session id and number
 * passed in the intent. onCreate binds the views, reads the line's state from MyApplication and
 * lays out the incoming or dialed variant. While the activity is resumed it is registered for call
 * status: onCallStatus moves callStatusCode through ringing, connected and ended, and updateView
 * redraws from that code. Button presses toggle local flags and call the PortSipSdk instance held
 * by MyApplication, and once the call is connected the shared TimeTracker calls UpdateDuration to
 * refresh the timer, the recording time and the statistics. Each path that finishes the activity
 * stops CallService if it is running and stops the timer.
 */
package com.talvaFen.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.portsip.PortSIPVideoRenderer;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.listener.OnCallListener;
import com.talvaFen.listener.OnCallTransferListener;
import com.talvaFen.manager.RecordManager;
import com.talvaFen.manager.SipManager;
import com.talvaFen.service.CallService;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Line;
import com.talvaFen.util.Session;
import com.talvaFen.util.SharedData;
import com.talvaFen.util.TimeTracker;
import com.talvaFen.view.activity.CallTransferActivity;
import com.talvaFen.view.activity.ConferenceActivity;
import com.talvaFen.view.activity.ContactListActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CallActivity extends AppCompatActivity implements OnCallListener, TimeTracker.callDurationListener, View.OnClickListener, OnCallTransferListener {

    @Bind(R.id.tv_calle_name)
    TextView tvCalleeName;
    @Bind(R.id.tv_timer)
    TextView tvTimer;
    @Bind(R.id.btn_call_end)
    LinearLayout btnCallEnd;
    @Bind(R.id.btn_call_Reject)
    LinearLayout btn_call_Reject;
    @Bind(R.id.btn_call_Accept)
    LinearLayout btn_call_Accept;
    @Bind(R.id.incomingView)
    LinearLayout incomingView;
    @Bind(R.id.call_loudSpeaker_button)
    Button btnSpeaker;
    @Bind(R.id.call_hold_button)
    Button btnHold;
    @Bind(R.id.call_mute_button)
    Button btnMute;
    @Bind(R.id.button_group)
    LinearLayout buttonGroup;
    @Bind(R.id.dialkeyboard)
    LinearLayout keyboardView;
    @Bind(R.id.call_info_view)
    LinearLayout callInfoView;
    @Bind(R.id.signal_strength)
    TextView signal_strength;
    @Bind(R.id.data_received)
    TextView data_received;
    @Bind(R.id.total_data)
    TextView total_data;
    @Bind(R.id.total_packet_data)
    TextView total_packet_data;
    @Bind(R.id.ip)
    TextView ip;
    @Bind(R.id.codec_info)
    TextView codec_info;
    @Bind(R.id.jitter_info)
    TextView jitter_info;
    @Bind(R.id.packet_loss_info)
    TextView packet_loss_info;
    @Bind(R.id.trip_info)
    TextView trip_info;
    @Bind(R.id.more_view)
    RelativeLayout more_view;
    @Bind(R.id.call_contact_button)
    Button call_contact_button;
    @Bind(R.id.call_transfer_button)
    Button call_transfer_button;
    @Bind(R.id.call_video_button)
    Button call_video_button;
    @Bind(R.id.call_conference_button)
    Button call_conference_button;
    @Bind(R.id.call_record_button)
    Button call_record_button;
    @Bind(R.id.ibcamera)
    ImageButton ibcamera;
    @Bind(R.id.callNotConnectedView)
    RelativeLayout callNotConnectedView;
    @Bind(R.id.tv_calle_name_before_call)
    TextView tv_calle_name_before_call;
    @Bind(R.id.tv_call_info_view)
    TextView tv_call_info_view;
    @Bind(R.id.call_ConnectedView)
    RelativeLayout call_ConnectedView;
    @Bind(R.id.rec_view)
    LinearLayout recView;
    @Bind(R.id.rec_timer)
    TextView recTimer;


    /**
     * Taken from MyApplication in onCreate, so every call on it goes to the instance the
     * application hands out, not to one owned by this screen.
     */
    PortSipSdk mSipSdk;
    private Context context = null;

    /**
     * The session this screen controls, or -1 when the intent carries no "sessionID". Handlers
     * look the line up again through MyApplication by this id each time instead of keeping the
     * line object.
     */
    long activeSessionID = 0;
    /**
     * These toggles record what this screen last did and are never read from the line, so a screen
     * opened again for a muted or held call starts with all of them false.
     */
    boolean isSpeakerOn = false;
    boolean isMuteOn = false;
    boolean isHoldOn = false;
    boolean shouldShowVideo = false;
    boolean isCallinfoVisible = false;
    boolean isKeyboardVisible = false;
    boolean isbtnMoreVisible = false;
    boolean isRecorderOn = false;
    /**
     * Forwarded to ConferenceActivity together with the session id; it is null when the intent has
     * no "number".
     */
    String phoneNumber = "";
    /**
     * The TimeTracker counter value when recording began; UpdateDuration subtracts it to show the
     * recording's own length.
     */
    int startTime = 0;

    /**
     * Static, so the camera choice outlives this activity and is applied again by initCamera on
     * the next call screen in the same process.
     */
    static boolean useFrontCamera = true;
    private PortSIPVideoRenderer remoteRenderScreen = null;
    private PortSIPVideoRenderer localRenderScreen = null;
    private PortSIPVideoRenderer.ScalingType scalingType = PortSIPVideoRenderer.ScalingType.SCALE_ASPECT_BALANCED;

    /**
     * The highest sent and received totals seen so far, after dividing by 1024. Both statistics
     * methods read and raise this same pair.
     */
    float totalSent = 0;
    float totalRecevied = 0;
    /**
     * The last status code stored by onCallStatus, or 200 for a line that was already connected at
     * onCreate. updateView only tests it against 200.
     */
    int callStatusCode = 0;

    /**
     * Intent for an outgoing call. With no "type" extra, onCreate falls back to "dialed Call" and
     * shows the end button.
     */
    public static Intent createCallIntent(Context context, long sessionID, String number) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("sessionID", sessionID);
        intent.putExtra("number", number);
        return intent;
    }

    /**
     * Marks the call as incoming through "type", which onCreate compares ignoring case.
     * FLAG_ACTIVITY_NEW_TASK lets it be started from a context that is not an Activity, such as a
     * service.
     */
    public static Intent createIncomingCallIntent(Context context, long sessionID, String number) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("sessionID", sessionID);
        intent.putExtra("number", number);
        intent.putExtra("type", "Incoming Call");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_view);


        ButterKnife.bind(this);
        context = this;

        // If the extra is missing this is -1, and with no line for the id every activeLine check
        // below takes its null branch.
        activeSessionID = getIntent().getLongExtra("sessionID", -1);
        phoneNumber = getIntent().getStringExtra("number");
        String callType = getIntent().getStringExtra("type");
        // Any intent without "type" is treated as outgoing, which also keeps the equalsIgnoreCase
        // call below from running on null.
        if(callType==null){
            callType="dialed Call";
        }


        // Both name labels, the one shown before connecting and the one shown after, display the
        // raw number; a null number leaves their layout text in place.
        if (phoneNumber != null) {
            tvCalleeName.setText(phoneNumber);
            tv_calle_name_before_call.setText(phoneNumber);
        }


        mSipSdk = MyApplication.getInstance().getPortSIPSDK();
        localRenderScreen = (PortSIPVideoRenderer) findViewById(R.id.local_video_view);
        remoteRenderScreen = (PortSIPVideoRenderer) findViewById(R.id.remote_video_view);

        // The video renderers and the camera switch stay hidden until updateView draws a connected
        // call with shouldShowVideo set.
        localRenderScreen.setVisibility(View.GONE);
        remoteRenderScreen.setVisibility(View.GONE);
        ibcamera.setVisibility(View.GONE);

        View view = findViewById(R.id.dialkeyboard);
        // Twelve keys: indexes 0 to 9 hold the digits, 10 holds star and 11 holds pound.
        // setButtonView fills them before the loop below gives each one a listener.
        LinearLayout[] buttonViews = new LinearLayout[12];
        setButtonView(buttonViews, view);


        // Controls without a bound field, such as the keypad toggle, the More button and the info
        // button, get the listener through findViewById; all of them share onClick.
        findViewById(R.id.btn_get_call_info).setOnClickListener(this);
        findViewById(R.id.call_pad_button).setOnClickListener(this);
        findViewById(R.id.call_mute_button).setOnClickListener(this);
        findViewById(R.id.call_hold_button).setOnClickListener(this);
        findViewById(R.id.call_contact_button).setOnClickListener(this);
        findViewById(R.id.call_transfer_button).setOnClickListener(this);
        findViewById(R.id.call_video_button).setOnClickListener(this);
        findViewById(R.id.call_conference_button).setOnClickListener(this);
        findViewById(R.id.call_record_button).setOnClickListener(this);
        findViewById(R.id.call_loudSpeaker_button).setOnClickListener(this);
        findViewById(R.id.btn_call_end).setOnClickListener(this);
        findViewById(R.id.btn_call_Reject).setOnClickListener(this);
        findViewById(R.id.btn_call_Accept).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.ibcamera).setOnClickListener(this);

        // All twelve keys share one handler, and dialButtonPressed tells them apart by view id.
        for (final LinearLayout button : buttonViews) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialButtonPressed(v);
                }
            });
        }

        // CallService is started only when the activity manager does not already list it as
        // running.
        boolean isServiceRunning = isMyServiceRunning(CallService.class);

        if (isServiceRunning == false) {
            startService(CallService.createIntent(this));
        }

        buttonGroup.setVisibility(View.INVISIBLE);
        keyboardView.setVisibility(View.GONE);
        callInfoView.setVisibility(View.GONE);

        Line activeLine = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        if (activeLine != null) {
            if (activeLine.isConnected()) {
                // A screen opened again for a connected call starts from the connected status,
                // which updateView shows on resume.
                callStatusCode = 200;
                buttonGroup.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);
                callInfoView.setVisibility(View.GONE);
            } else {
                buttonGroup.setVisibility(View.INVISIBLE);
                keyboardView.setVisibility(View.GONE);
                callInfoView.setVisibility(View.GONE);
            }
        }

        // The local preview window and the camera device are set here once, before any video is
        // sent; videoButtonPressed does not set them again.
        mSipSdk.setLocalVideoWindow(localRenderScreen);
        initCamera(mSipSdk);


        updateVideoView();

        if (activeLine != null) {

            // The video button is enabled only when the line reports a video state.
            if (activeLine.getVideoState()) {
                call_video_button.setEnabled(true);
                tv_call_info_view.setText("Video Call Ongoing..");
            } else {
                call_video_button.setEnabled(false);

                tv_call_info_view.setText("Audio Call Ongoing..");
            }
        } else {
            call_video_button.setEnabled(false);
            tv_call_info_view.setText("Audio Call Ongoing..");
        }


        // updateView, run from onResume, sets these two views again from callStatusCode, so this
        // choice only lasts until the screen resumes.
        if (activeLine != null && activeLine.isConnected() == false) {
            callNotConnectedView.setVisibility(View.GONE);
            call_ConnectedView.setVisibility(View.VISIBLE);
        } else {
            callNotConnectedView.setVisibility(View.VISIBLE);
            call_ConnectedView.setVisibility(View.GONE);
        }

        Log.e("callType", callType);

        // An incoming call swaps the end button for the accept/reject pair. updateView brings the
        // end button back once status 200 is stored.
        if (callType.equalsIgnoreCase("Incoming Call")) {
            if (activeLine != null && activeLine.getVideoState()) {
                tv_call_info_view.setText("Incoming Video Call..");
            } else {
                tv_call_info_view.setText("Incoming Audio Call..");
            }

            btnCallEnd.setVisibility(View.GONE);
            incomingView.setVisibility(View.VISIBLE);
        } else {
            btnCallEnd.setVisibility(View.VISIBLE);
            incomingView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Transfer events stay registered from here until onDestroy, while call status listening
        // is tied to onResume and onPause.
        MyApplication.getInstance().addUIListener(OnCallTransferListener.class, this);
    }

    /**
     * Applies the shared scaling type to both renderers, mirrors only the local preview and
     * requests a new layout for each. onCreate calls it once, and updateView calls it again
     * whenever it draws a connected video call.
     */
    private void updateVideoView() {
        remoteRenderScreen.setScalingType(scalingType);
        remoteRenderScreen.setMirror(false);
        localRenderScreen.setScalingType(scalingType);
        localRenderScreen.setMirror(true);
        remoteRenderScreen.setZOrderOnTop(false);
        localRenderScreen.requestLayout();
        remoteRenderScreen.requestLayout();
    }

    /**
     * Scans the running services for one whose class name equals serviceClass. The
     * Integer.MAX_VALUE limit means the whole list is searched.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void setButtonView(LinearLayout[] buttonViews, View view) {

        buttonViews[0] = (LinearLayout) view.findViewById(R.id.button0);
        buttonViews[1] = (LinearLayout) view.findViewById(R.id.button1);
        buttonViews[2] = (LinearLayout) view.findViewById(R.id.button2);
        buttonViews[3] = (LinearLayout) view.findViewById(R.id.button3);
        buttonViews[4] = (LinearLayout) view.findViewById(R.id.button4);
        buttonViews[5] = (LinearLayout) view.findViewById(R.id.button5);
        buttonViews[6] = (LinearLayout) view.findViewById(R.id.button6);
        buttonViews[7] = (LinearLayout) view.findViewById(R.id.button7);
        buttonViews[8] = (LinearLayout) view.findViewById(R.id.button8);
        buttonViews[9] = (LinearLayout) view.findViewById(R.id.button9);
        buttonViews[10] = (LinearLayout) view.findViewById(R.id.buttonstar);
        buttonViews[11] = (LinearLayout) view.findViewById(R.id.buttonpound);


    }

    /**
     * Applies the static camera choice, using the same 1/0 mapping that switchCamera uses.
     */
    private void initCamera(PortSipSdk mSipSdk) {
        if (useFrontCamera) {
            mSipSdk.setVideoDeviceId(1);//1 is front,0 is rear.
        } else {
            mSipSdk.setVideoDeviceId(0);
        }
    }

    /**
     * Maps the pressed key to its character and sends it as DTMF only if the app is online and the
     * session is active. Star goes out as 10, pound as 11, and each digit as its own value (key 7
     * sends 7), all with the same trailing arguments 160 and true.
     */
    private void dialButtonPressed(View v) {
        String digitString = "";
        switch (v.getId()) {
            case R.id.button1:
                digitString = "1";
                break;
            case R.id.button2:
                digitString = "2";
                break;
            case R.id.button3:
                digitString = "3";
                break;
            case R.id.button4:
                digitString = "4";
                break;
            case R.id.button5:
                digitString = "5";
                break;
            case R.id.button6:
                digitString = "6";
                break;
            case R.id.button7:
                digitString = "7";
                break;
            case R.id.button8:
                digitString = "8";
                break;
            case R.id.button9:
                digitString = "9";
                break;
            case R.id.button0:
                digitString = "0";
                break;
            case R.id.buttonstar:
                digitString = "*";
                break;
            case R.id.buttonpound:
                digitString = "#";
                break;
            default:
                break;
        }

        Session activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        if (MyApplication.getInstance().isOnline() && activeSession.getSessionState()) {
            // The mode is recomputed from the saved DTMF preference on every key press, so a
            // changed setting applies from the next key on.
            int dtmfMethod = SipManager.getInstance().getDTMFMode(new SharedData(this).getDtmf(), this);
            if (digitString.equals("*")) {
                mSipSdk.sendDtmf(activeSession.getSessionId(), dtmfMethod, 10, 160, true);
            } else if (digitString.equals("#")) {
                mSipSdk.sendDtmf(activeSession.getSessionId(), dtmfMethod, 11, 160, true);
            } else {
                int dtmf = Integer.valueOf(digitString);
                mSipSdk.sendDtmf(activeSession.getSessionId(), dtmfMethod, dtmf, 160, true);
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind nulls every bound view, which is why updateText checks tvTimer before using it.
        ButterKnife.unbind(this);
        MyApplication.getInstance().removeUIListener(OnCallTransferListener.class, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter refreshIntent = new IntentFilter();
        refreshIntent.addAction(MyApplication.SESSION_CHANG);
        // onCallStatus is registered here and removed again in onPause.
        MyApplication.getInstance().addUIListener(OnCallListener.class, this);
        Session activeLine = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        if (activeLine != null) {
            // onPause cancels the duration listener, so it is attached again here for an active
            // session. Starting the timer is left to status 200.
            if (activeLine.mSessionState) {
                TimeTracker.getInstance().setDurationListener(this);
            }
        }
        // Redraws from callStatusCode, which may have been set before the pause or, for a
        // connected line, in onCreate.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getInstance().removeUIListener(OnCallListener.class, this);
        TimeTracker.getInstance().cancelListener();
    }

    void updateView() {
        // Posting through runOnUiThread lets onCallStatus call this from whatever thread delivers
        // the status; when already on the UI thread, the block runs at once.
        runOnUiThread(() -> {
            // Only 200 gives the connected layout. 180, 183 and the initial 0 all show the
            // not-connected one.
            if (callStatusCode == 200) {
                callNotConnectedView.setVisibility(View.GONE);
                call_ConnectedView.setVisibility(View.VISIBLE);
                buttonGroup.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);
                callInfoView.setVisibility(View.GONE);
                btnCallEnd.setVisibility(View.VISIBLE);
                incomingView.setVisibility(View.GONE);

                // shouldShowVideo comes from the line's video state at status 200 or from the
                // video button. It decides whether the renderers and the camera switch are shown
                // and whether the video windows are attached.
                if (shouldShowVideo) {
                    updateVideoView();
                    updateVideos();
                    localRenderScreen.setVisibility(View.VISIBLE);
                    remoteRenderScreen.setVisibility(View.VISIBLE);
                    ibcamera.setVisibility(View.VISIBLE);
                } else {
                    localRenderScreen.setVisibility(View.GONE);
                    remoteRenderScreen.setVisibility(View.GONE);
                    ibcamera.setVisibility(View.GONE);
                }

            } else {
                callNotConnectedView.setVisibility(View.VISIBLE);
                call_ConnectedView.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.INVISIBLE);
                keyboardView.setVisibility(View.GONE);
                callInfoView.setVisibility(View.GONE);
            }

        });


    }

    /**
     * Reports the user hangup to MyApplication before asking it to hang the session up, then stops
     * the service and the timer and closes the screen.
     */
    void hungup() {
        MyApplication.getInstance().onUserHangup(activeSessionID);
        MyApplication.getInstance().hangup(activeSessionID);
        boolean isServiceRunning = isMyServiceRunning(CallService.class);
        if (isServiceRunning == true) {
            stopService(CallService.createIntent(this));
        }

        stopTimer();
        finish();
    }

    /**
     * Runs when ConferenceActivity returns RESULT_OK. The session is not hung up here; only the
     * service, the timer and this screen are stopped.
     */
    void hungupForConference() {
        boolean isServiceRunning = isMyServiceRunning(CallService.class);
        if (isServiceRunning == true) {
            stopService(CallService.createIntent(this));
        }

        stopTimer();
        finish();
    }

    /**
     * Each press flips between speakerphone and earpiece through the SDK and swaps the button
     * icon. isSpeakerOn starts false, so the first press selects the speakerphone.
     */
    void speakerControl() {

        if (isSpeakerOn == false) {
            Drawable top = getResources().getDrawable(R.mipmap.ic_speaker_off);
            btnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            mSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE);
            isSpeakerOn = true;
        } else {
            Drawable top = getResources().getDrawable(R.mipmap.ic_speaker);
            btnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            mSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
            isSpeakerOn = false;
        }

    }

    /**
     * Both directions require an active session and a hold state opposite to the request. A press
     * that fails these checks, or gets a nonzero result from the SDK, leaves isHoldOn, the line's
     * hold state and the icon all unchanged.
     */
    void enableHold() {
        Log.e("Hold Pressed", "Hold Pressed");
        if (isHoldOn == false) {
            Session activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);
            // If the line is already held while isHoldOn is false, as on a screen opened again for
            // a held call, the press returns here and changes nothing.
            if (!activeSession.getSessionState())
                return;

            if (activeSession.getHoldState())
                return;

            int nRet = mSipSdk.hold(activeSession.getSessionId());
            if (nRet != 0) {
                return;

            }

            activeSession.setHoldState(true);
            Drawable top = getResources().getDrawable(R.mipmap.ic_call_unhold);
            btnHold.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            isHoldOn = true;
        } else {

            Session activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);

            if (!activeSession.getSessionState())
                return;

            if (!activeSession.getHoldState())
                return;

            int nRet = mSipSdk.unHold(activeSession.getSessionId());
            if (nRet != 0) {
                // Still held: the line keeps its hold state, so the next press tries again.
                return;

            }

            activeSession.setHoldState(false);
            Drawable top = getResources().getDrawable(R.mipmap.ic_call_hold);
            btnHold.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            isHoldOn = false;
        }
    }

    /**
     * Unlike hold, the flag and the icon change whatever the SDK returns. All four mute flags are
     * set together here, while videoButtonPressed sets the first two from isMuteOn and clears the
     * last two.
     */
    void enableMute() {
        Session activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        if (isMuteOn == false) {
            mSipSdk.muteSession(activeSession.getSessionId(), true, true, true, true);

            Drawable top = getResources().getDrawable(R.mipmap.ic_mute_on);
            btnMute.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            isMuteOn = true;

        } else {

            mSipSdk.muteSession(activeSession.getSessionId(), false, false, false, false);
            isMuteOn = false;

            Drawable top = getResources().getDrawable(R.mipmap.ic_mute);
            btnMute.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

        }
    }

    /**
     * Turning video on first unmutes video, keeping audio as the mute button left it, then starts
     * sending video and showing the local preview. Turning it off stops both and hides the video
     * views.
     */
    void videoButtonPressed() {

        Session activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);

        if (shouldShowVideo) {
            mSipSdk.sendVideo(activeSession.getSessionId(), false);
            mSipSdk.displayLocalVideo(false);
            localRenderScreen.setVisibility(View.GONE);
            remoteRenderScreen.setVisibility(View.GONE);
            ibcamera.setVisibility(View.GONE);
            Drawable top = getResources().getDrawable(R.mipmap.ic_call_video_on);
            call_video_button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            shouldShowVideo = false;
        } else {

            mSipSdk.muteSession(activeSession.getSessionId(), isMuteOn, isMuteOn, false, false);

            mSipSdk.sendVideo(activeSession.getSessionId(), true);
            mSipSdk.displayLocalVideo(true);
            localRenderScreen.setVisibility(View.VISIBLE);
            remoteRenderScreen.setVisibility(View.VISIBLE);
            ibcamera.setVisibility(View.VISIBLE);
            shouldShowVideo = true;
            Drawable top = getResources().getDrawable(R.mipmap.ic_call_video_off);
            call_video_button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

        }

    }

    /**
     * The keypad, More and info panels share one area: opening one hides the other two, but each
     * panel keeps its own flag. For example, after opening the keypad and then More,
     * isKeyboardVisible is still true, so the next keypad press hides all the panels instead of
     * showing the keypad.
     */
    void keypadEnable() {
        if (isKeyboardVisible == false) {
            callInfoView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
            more_view.setVisibility(View.GONE);
            isKeyboardVisible = true;
        } else {
            callInfoView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
            more_view.setVisibility(View.GONE);
            isKeyboardVisible = false;
        }
    }

    /**
     * Same pattern as keypadEnable, applied to the more panel.
     */
    void btnMore() {
        if (isbtnMoreVisible == false) {
            callInfoView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
            more_view.setVisibility(View.VISIBLE);
            isbtnMoreVisible = true;
        } else {
            callInfoView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
            more_view.setVisibility(View.GONE);
            isbtnMoreVisible = false;
        }
    }

    /**
     * Same pattern, applied to the statistics panel that UpdateDuration fills each time it runs.
     */
    void getCallInfo() {
        if (isCallinfoVisible == false) {
            callInfoView.setVisibility(View.VISIBLE);
            keyboardView.setVisibility(View.GONE);
            more_view.setVisibility(View.GONE);
            isCallinfoVisible = true;
        } else {
            isCallinfoVisible = false;
            callInfoView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
            more_view.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the static choice and applies it immediately, using the same mapping as initCamera.
     */
    void switchCamera() {
        useFrontCamera = !useFrontCamera;
        if (useFrontCamera) {
            mSipSdk.setVideoDeviceId(1);
        } else {
            mSipSdk.setVideoDeviceId(0);
        }
    }

    /**
     * In a conference, the remote renderer shows the conference video. Otherwise the method goes
     * by the application's current session, not activeSessionID: only a session whose id is not -1
     * and whose video state is on gets the remote window, the local preview and outgoing video,
     * and every other case just stops the local preview.
     */
    public void updateVideos() {
        if (MyApplication.getInstance().isConference()) {
            mSipSdk.setConferenceVideoWindow(remoteRenderScreen);

        } else {
            Session currentSession = MyApplication.getInstance().getCurrentSession();
            if (currentSession != null && currentSession.getSessionId() != -1L &&
                    currentSession.getVideoState()) {
                mSipSdk.setRemoteVideoWindow(currentSession.getSessionId(), remoteRenderScreen);

                mSipSdk.setLocalVideoWindow(localRenderScreen);
                mSipSdk.displayLocalVideo(true);
                mSipSdk.sendVideo(currentSession.getSessionId(), true);
            } else {

                mSipSdk.displayLocalVideo(false);
            }
        }
    }

    @Override
    public void updateVideo() {
        updateVideos();
    }

    /**
     * tvTimer shows the status text before the call connects and the duration afterwards. The null
     * check covers a call that arrives after onDestroy's unbind.
     */
    void updateText(final String message) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (tvTimer != null) {
                            tvTimer.setText(message);
                        }
                    }
                }
        );
    }

    /**
     * Called on status 200: sets this activity as the listener of the shared timer and starts it.
     */
    void startTimer() {
        TimeTracker.getInstance().setDurationListener(this);
        TimeTracker.getInstance().startTimer();
    }

    /**
     * Stops both the listener and the shared timer; each path that ends the call calls this before
     * finish.
     */
    void stopTimer() {
        TimeTracker.getInstance().cancelListener();
        TimeTracker.getInstance().stopTimer();
    }


    @Override
    public void UpdateDuration(final String duration) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        tvTimer.setText(duration);
                        if(isRecorderOn){
                            int currentSeconds = TimeTracker.getInstance().getTime_counter();
                            int recordedDuration = currentSeconds - startTime;
                            String recordTime=TimeTracker.getInstance().ConvertSecondToHHMMString(recordedDuration);
                            recTimer.setText(recordTime);

                        }

                    }
                }
        );


        final Session activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        if (activeSession != null) {
            if (activeSession.getVideoState()) {
                getVideoStatistics();
            } else {
                getAudioStatistics();
            }
        } else {
            getAudioStatistics();

        }

    }

    /**
     * startTime takes the counter at the moment recording starts, so UpdateDuration can show the
     * recording time separately from the call time. Stopping makes recView INVISIBLE, so it keeps
     * its space in the layout.
     */
    void recordButtonPressed() {
        if (isRecorderOn == false) {
            RecordManager.getInstance().startMediaRecord(this);
            startTime = TimeTracker.getInstance().getTime_counter();
            recView.setVisibility(View.VISIBLE);
            Drawable top = getResources().getDrawable(R.mipmap.ic_record_on);
            call_record_button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            isRecorderOn = true;
        } else {
            RecordManager.getInstance().stopMediaRecord();
            recView.setVisibility(View.INVISIBLE);
            isRecorderOn = false;
            Drawable top = getResources().getDrawable(R.mipmap.ic_record);
            call_record_button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    /**
     * Routes the shared listener by view id; ids not listed here do nothing, and the keypad digits
     * have their own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_end: {
                hungup();
                break;
            }
            case R.id.btn_more: {
                btnMore();
                break;
            }
            case R.id.ibcamera: {
                switchCamera();
                break;
            }
            case R.id.btn_get_call_info: {
                getCallInfo();
                break;
            }
            case R.id.btn_call_Reject: {
                rejectCall();
                break;
            }
            case R.id.btn_call_Accept: {
                AnswerCall();
                break;
            }
            case R.id.call_loudSpeaker_button: {
                speakerControl();
                break;
            }
            case R.id.call_hold_button: {
                enableHold();
                break;
            }
            case R.id.call_mute_button: {
                enableMute();
                break;
            }
            case R.id.call_pad_button: {
                keypadEnable();
                break;
            }
            case R.id.call_contact_button: {
                Intent intent = new Intent(this, ContactListActivity.class);
                // onActivityResult matches request code 2 for this result.
                startActivityForResult(intent, 2);

                break;
            }
            case R.id.call_transfer_button: {
                Log.e("call transfer", "call transfer");
                // The outcome comes back through the OnCallTransferListener methods, and only
                // onCallTransferSuccess closes this screen.
                Intent intent = CallTransferActivity.createCallTransferIntent(this, activeSessionID);
                startActivity(intent);
                break;
            }
            case R.id.call_video_button: {
                videoButtonPressed();
                break;
            }
            case R.id.call_conference_button: {
                conferenceButtonPressed();
                break;
            }
            case R.id.call_record_button: {
                recordButtonPressed();
                break;
            }


        }
    }

    /**
     * Request code 3: a RESULT_OK from ConferenceActivity makes onActivityResult call
     * hungupForConference.
     */
    void conferenceButtonPressed() {
        Intent intent = new Intent(this, ConferenceActivity.class);
        intent.putExtra("sessionID", activeSessionID);
        intent.putExtra("number", phoneNumber);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    void rejectCall() {
        Line activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        MyApplication.getInstance().rejectSessionCall(activeSession);
        boolean isServiceRunning = isMyServiceRunning(CallService.class);
        if (isServiceRunning == true) {
            stopService(CallService.createIntent(this));
        }

        stopTimer();
        finish();

    }

    /**
     * A true receive state means the call still waits for an answer. It is cleared before
     * answering, so a second tap on Accept returns early. The call is answered with video when the
     * line reports video.
     */
    void AnswerCall() {
        Line activeSession = MyApplication.getInstance().findLineBySessionId(activeSessionID);
        if (activeSession.getRecvCallState() == false)
            return;

        activeSession.setRecvCallState(false);

        MyApplication.getInstance().answerSessionCall(activeSession, activeSession.getVideoState());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String newNumber = data.getStringExtra("number");

            }
        }

        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                hungupForConference();
            }
        }
    }


    /**
     * Only 180, 183, 200, 486 and 603 change anything; any other code reaches default and is
     * ignored.
     */
    @Override
    public void onCallStatus(long sessionId, int statusCode, String mString) {
        Log.e("onCallStatus--", "-" + sessionId + "-code-" + statusCode + "-mes-" + mString);
        switch (statusCode) {
            case 180:
                callStatusCode = 180;
                updateText("Calling...");
                break;
            case 183:
                callStatusCode = 183;
                updateText("Ringing...");
                break;
            case 200:
                // The code is stored before updateView so the redraw shows the connected layout;
                // the call timer starts here, not when the call is answered.
                callStatusCode = 200;
                updateText("Call Connected...");
                startTimer();

                // Looked up by the callback's sessionId, which decides shouldShowVideo for the
                // redraw.
                Line activeLine = MyApplication.getInstance().findLineBySessionId(sessionId);

                if (activeLine.getVideoState()) {
                    shouldShowVideo = true;
                } else {
                    shouldShowVideo = false;
                }

                // Runs after shouldShowVideo is set, so the redraw shows or hides the video to
                // match.
                updateView();

                // The preferences' automatic recording for this kind of call starts it as the
                // Record button does.
                SharedData sharedData = new SharedData(this);
                if (!isRecorderOn && (shouldShowVideo ? sharedData.isRecordVideoAutomatically() : sharedData.isRecordAudioAutomatically())) {
                    runOnUiThread(this::recordButtonPressed);
                }
                break;

            case 486:
                callStatusCode = 486;
                updateText("Call Rejected");
                boolean isServiceRunning = isMyServiceRunning(CallService.class);
                if (isServiceRunning == true) {
                    stopService(CallService.createIntent(this));
                }
                stopTimer();
                finish();

                break;


            case 603:
                callStatusCode = 603;
                updateText("Call Disconnected...");
                stopTimer();
                // The variable declared under case 486 is still in scope here because all switch
                // cases share one block; it is assigned afresh, not reused from that case.
                isServiceRunning = isMyServiceRunning(CallService.class);
                if (isServiceRunning == true) {
                    stopService(CallService.createIntent(this));
                }
                finish();
                break;


            default:
                break;
        }
    }

    @Override
    public void onCallTransferRinging(long sessionId) {

    }

    @Override
    public void onCallTransferStarted(long sessionId) {

    }

    /**
     * The only transfer callback that acts: it closes the screen like the other ending paths,
     * without hanging up the session here.
     */
    @Override
    public void onCallTransferSuccess(long sessionId) {
        boolean isServiceRunning = isMyServiceRunning(CallService.class);
        if (isServiceRunning == true) {
            stopService(CallService.createIntent(this));
        }
        stopTimer();
        finish();
    }

    @Override
    public void onCallTransferFailed(long sessionId, String reason, int statuscode) {

    }

    /**
     * Fills a 17-entry array from the SDK for activeSessionID; a nonzero result leaves every label
     * as it was.
     */
    void getAudioStatistics() {
        int[] data = new int[17];
        int nRet = mSipSdk.getAudioStatistics(activeSessionID, data);

        if (nRet != 0) {
            return;
        }

        for (int i = 0; i < data.length; i++) {
            Log.e("data[" + i + "}", "--" + data[i]);
        }
        // The sum is divided as an int before it becomes a float: entries 3 and 4 give 3, not 3.5,
        // which falls in the "Good" band.
        float avgLoss = (data[3] + data[11]) / 2;
        if (avgLoss < 3) {
            signal_strength.setText("Very good");
        } else if (avgLoss < 8) {
            signal_strength.setText("Good");
        } else if (avgLoss < 15) {
            signal_strength.setText("Bad");
        } else {
            signal_strength.setText("Very Bad");
        }

        //data sent
        float currentSent = (data[0]) / 1024.0f;

        // data received
        float currentReceived = (data[8]) / 1024.0f;

        // The change since the last reading: with totalSent at 10.0 and a reading of 12.5 this is
        // 2.5. If the reading drops to 4.0, the difference of 8.5 is capped at 4.0.
        float sentLastSecond = Math.abs(currentSent - totalSent);
        float receivedLastSecond = Math.abs(currentReceived - totalRecevied);

        if (sentLastSecond > currentSent) {
            sentLastSecond = currentSent;
        }
        if (receivedLastSecond > currentReceived) {
            receivedLastSecond = currentReceived;
        }

        {

            // The totals only rise: after a drop to 4.0, totalSent stays at 12.5 and the next
            // difference is again taken from 12.5.
            if (currentSent > totalSent) {
                totalSent = currentSent;
            }
            if (currentReceived > totalRecevied) {
                totalRecevied = currentReceived;
            }
        }

        // At most two decimals: 2.345 prints as 2.35 and 2.0 as 2. The point is fixed, whatever the
        // locale, so Float.valueOf can parse the text back.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));


        // The sent part goes through Float.valueOf and the received part does not, so 12 sent and
        // 3 received print as 12.0/3KBps.
        total_data.setText(Float.valueOf(df.format(currentSent)) + "/" + df.format(currentReceived) + "KBps");
        data_received.setText(Float.valueOf(df.format(sentLastSecond)) + "/" + Float.valueOf(df.format(receivedLastSecond)) + "KBps");


        // Counts from entries 1 and 9, printed sent/received without scaling.
        total_packet_data.setText(data[1] + "/" + data[9]);
        ip.setText(MyApplication.getInstance().getLocalIP(false));
        codec_info.setText("" + MyApplication.getInstance().getCodecName(data[5]));
        jitter_info.setText(data[13] + "ms");
        // Integer division by 10 drops the remainder, so 57 shows as 5%.
        packet_loss_info.setText((data[2] / 10) + "%");
        trip_info.setText("" + (data[4] + 1));


    }

    /**
     * The same steps as getAudioStatistics over a 21-entry array, except that entries 3 and 13 are
     * averaged, received data and packets come from entries 10 and 11, and the jitter label is
     * cleared.
     */
    void getVideoStatistics() {
        int[] data = new int[21];
        int nRet = mSipSdk.getVideoStatistics(activeSessionID, data);
        if (nRet != 0) {
            return;
        }

        for (int i = 0; i < data.length; i++) {
            Log.e("data[" + i + "}", "--" + data[i]);
        }

        float avgLoss = (data[3] + data[13]) / 2;
        if (avgLoss < 3) {
            signal_strength.setText("Very good");
        } else if (avgLoss < 8) {
            signal_strength.setText("Good");
        } else if (avgLoss < 15) {
            signal_strength.setText("Bad");
        } else {
            signal_strength.setText("Very Bad");
        }

        //data sent
        float currentSent = (data[0]) / 1024.0f;

        // data received
        float currentReceived = (data[10]) / 1024.0f;

        float sentLastSecond = Math.abs(currentSent - totalSent);
        float receivedLastSecond = Math.abs(currentReceived - totalRecevied);

        if (sentLastSecond > currentSent) {
            sentLastSecond = currentSent;
        }
        if (receivedLastSecond > currentReceived) {
            receivedLastSecond = currentReceived;
        }

        {
            if (currentSent > totalSent) {
                totalSent = currentSent;
            }
            if (currentReceived > totalRecevied) {
                totalRecevied = currentReceived;
            }
        }

        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));


        total_data.setText(Float.valueOf(df.format(currentSent)) + "/" + df.format(currentReceived) + "KBps");
        data_received.setText(Float.valueOf(df.format(sentLastSecond)) + "/" + Float.valueOf(df.format(receivedLastSecond)) + "KBps");


        total_packet_data.setText(data[1] + "/" + data[11]);

        ip.setText(MyApplication.getInstance().getLocalIP(false));
        codec_info.setText("" + MyApplication.getInstance().getCodecName(data[5]));
        jitter_info.setText("");
        packet_loss_info.setText((data[2] / 10) + "%");
        trip_info.setText("" + (data[4] + 1));

    }

    /**
     * Both volume keys return true, so they count as handled by this activity; every other key
     * returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:

                return true;
            default:
                break;
        }

        return false;
    }
}
