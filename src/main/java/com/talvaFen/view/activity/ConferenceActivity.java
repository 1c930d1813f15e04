/*
 * Runs an in-call screen that manages several SIP calls and can merge them into an audio or video
 * conference through the shared PortSipSdk. onCreate binds the views, reads the starting session
 * id and number from the intent, seeds a six-slot participant grid and wires the click handlers.
 * onResume and onPause register and unregister the activity as the application's call listener,
 * and onCallStatus turns call events into grid slot updates. User actions go through onClick into
 * handlers that flip boolean mode flags, and updateSipRenderView turns those flags into which
 * panels are visible. The End path and removal of the last participant hang up, tear down any
 * conference and finish with RESULT_OK.
 */
package com.talvaFen.view.activity;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.portsip.PortSIPVideoRenderer;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.listener.OnCallListener;
import com.talvaFen.manager.SipManager;
import com.talvaFen.service.CallService;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Line;
import com.talvaFen.util.Session;
import com.talvaFen.util.TimeTracker;
import com.talvaFen.view.adapters.ConferenceAdapter;

import java.util.ArrayList;

public class ConferenceActivity
        extends AppCompatActivity
        implements OnCallListener, TimeTracker.callDurationListener, View.OnClickListener {

    private Context context = null;
    // Components of the Layout
    @Bind(R.id.llLocalView)
    RelativeLayout llLocalView;
    @Bind(R.id.llRemoteView)
    LinearLayout llRemoteView;
    @Bind(R.id.local_video_view)
    PortSIPVideoRenderer localRenderScreen;
    @Bind(R.id.remote_video_view)
    PortSIPVideoRenderer remoteRenderScreen;

    @Bind(R.id.conferenceContent)
    LinearLayout conferenceContent;
    @Bind(R.id.conferenceMiddleLayout)
    LinearLayout conferenceMiddleLayout;
    @Bind(R.id.ibCamera)
    ImageButton ibCamera;

    @Bind(R.id.numberDisplay)
    RelativeLayout numberDisplay;
    @Bind(R.id.newNumber)
    EditText newNumber;
    @Bind(R.id.deleteNumberButton)
    ImageButton deleteNumberButton;
    @Bind(R.id.buttonGroup)
    LinearLayout buttonGroup;
    @Bind(R.id.backButton)
    ImageView backButton;
    @Bind(R.id.onOffButton)
    TextView onOffButton;
    @Bind(R.id.callDuration)
    TextView callDuration;
    @Bind(R.id.dialKeyboard)
    LinearLayout dialKeyboard;
    @Bind(R.id.gridView)
    GridView gridView;
    @Bind(R.id.speakerButton)
    Button speakerButton;
    @Bind(R.id.holdButton)
    Button holdButton;
    @Bind(R.id.keypadButton)
    Button keypadButton;
    @Bind(R.id.deleteButton)
    Button deleteButton;
    @Bind(R.id.callButton)
    LinearLayout callButton;
    @Bind(R.id.callButtonText)
    TextView callButtonText;

    //Adapter and Demo List
    private ConferenceAdapter gridAdapter;
    /**
     * Holds the six CallData slots shown in the grid. A slot counts as active while its session id
     * is above -1. A slot whose receive state is false is the one the next outgoing call fills.
     */
    private ArrayList<CallData> userList;

    private boolean isSpeakerOn = false;
    private boolean isHoldOn = false;
    private boolean isKeyboardVisible = false;
    /**
     * True while digits are being entered. It switches the call button between Add (green, dial
     * the typed number) and End (red, hang up every line).
     */
    private boolean isCallAdd = false;
    /**
     * When true, every grid slot is marked selectable for the adapter. The delete button sets it,
     * and opening the keypad clears it.
     */
    private boolean isSelectMode = false;
    /**
     * Tracks whether the calls are merged, and only the On/Off button toggles it. The back, End
     * and participant-removal paths read it to decide whether destroyConference or
     * removeFromConference must run first.
     */
    private boolean isConferenceMode = false;
    /**
     * Taken from the current session in onCreate and refreshed from the answering line's video
     * state on each 200 status. It chooses between a video and an audio conference and decides
     * whether the renderers are shown.
     */
    private boolean isVideoCall = false;
    /**
     * Tracks whether the participant overlay is shown over the remote video; each tap on the
     * remote renderer flips it.
     */
    private boolean showContent = false;
    /**
     * Holds the last status code handled by onCallStatus. Only codes listed in its switch are
     * stored, so any other code leaves the previous value in place.
     */
    private int callStatusCode = 0;

    /**
     * Holds the session id passed in the intent under sessionID, or -1 when the extra is absent.
     * With -1, slot 1 is not counted as active by checkIfHostRemove.
     */
    private long activeSessionID = 0;
    private String phoneNumber = "";
    /**
     * Holds the scaling mode applied to both renderers in initSipRenderView.
     */
    private PortSIPVideoRenderer.ScalingType scalingType = PortSIPVideoRenderer.ScalingType.SCALE_ASPECT_BALANCED;
    /**
     * This flag is static, so the camera choice carries over to later instances of this activity
     * in the same process. True maps to video device id 1 and false to 0, both in initCamera and
     * in switchCamera.
     */
    private static boolean useFrontCamera = true; //Use front camera by default

    /**
     * Holds the application's shared SDK instance, taken in onCreate. Every dial, hold, conference
     * and video window operation on this screen goes through it.
     */
    private PortSipSdk mSipSdk;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("OnCreate", "Called");
        setContentView(R.layout.activity_conference_view);
        ButterKnife.bind(this);
        context = this;
        // The application must already hold a current session when this screen opens, because its
        // video state is read without a null check.
        activeSessionID = getIntent().getLongExtra("sessionID", -1);
        phoneNumber = getIntent().getStringExtra("number");
        isVideoCall = MyApplication.getInstance().getCurrentSession().getVideoState();
        mSipSdk = MyApplication.getInstance().getPortSIPSDK();

        View numberPad = findViewById(R.id.dialKeyboard);
        // Holds the twelve dial keys: digits 0 to 9 at matching indexes, then star and pound.
        // Every key gets the same dialButtonPressed handler, which tells the keys apart by view
        // id.
        LinearLayout bt[] = new LinearLayout[12];
        setButtonView(bt, numberPad);
        for (LinearLayout button : bt) {
            button.setOnClickListener(v -> dialButtonPressed(v));
        }

        //Camera Buttons
        ibCamera.setOnClickListener(this);

        //Number Display Buttons
        backButton.setOnClickListener(this);
        onOffButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        keypadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        //New Number Counter Button
        deleteNumberButton.setOnClickListener(this);

        //Remote Render Screen Tap Button
        remoteRenderScreen.setOnClickListener(this);

        //Local Render Screen
        mSipSdk.setLocalVideoWindow(localRenderScreen);

        // setDemoList must run before setAdapterForGrid, because the adapter is built on userList
        // and setSelectModeForGrid later iterates that same list.
        setDemoList();
        setAdapterForGrid();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Conference View", "Resumed");

        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction(MyApplication.SESSION_CHANG);

        // Starts CallService only when ActivityManager does not list it as already running.
        if (!isMyServiceRunning(CallService.class)) {
            Intent intent = CallService.createIntent(this);
            startService(intent);
        }
        // The listener registered here is removed in onPause and again in onDestroy, so call
        // callbacks are wired only for the resumed period.
        MyApplication.getInstance().addUIListener(OnCallListener.class, this);

        Session session = MyApplication.getInstance().getCurrentSession();
        if (session != null) {
            // The duration listener is attached only when a current session exists and is active.
            // onPause cancels it, so UpdateDuration stops writing to callDuration while the screen
            // is hidden.
            if (session.mSessionState) {
                TimeTracker.getInstance().setDurationListener(this);
            }
        }
    }

    @Override
    public void onPause() {
        Log.e("Conference View", "Paused");
        super.onPause();
        // Undoes both registrations made in onResume, so events arriving while paused are not
        // delivered to this screen by these listeners.
        MyApplication.getInstance().removeUIListener(OnCallListener.class, this);
        TimeTracker.getInstance().cancelListener();
    }

    @Override
    protected void onDestroy() {
        Log.e("Conference View", "Destroyed");
        // The renderers are released before super.onDestroy and ButterKnife.unbind, because unbind
        // sets these fields to null.
        if (localRenderScreen != null) {
            // The SDK keeps no reference to a renderer that is released here.
            mSipSdk.setLocalVideoWindow(null);
            localRenderScreen.release();
        }
        if (remoteRenderScreen != null) {
            remoteRenderScreen.release();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
        MyApplication.getInstance().removeUIListener(OnCallListener.class, this);
    }

    /**
     * Applies useFrontCamera to the SDK: true selects video device id 1 and false selects 0.
     */
    private void initCamera(PortSipSdk portSipSdk) {
        if (useFrontCamera)//Front camera
        {
            portSipSdk.setVideoDeviceId(1);
        } else //Back camera
        {
            portSipSdk.setVideoDeviceId(0);
        }
    }

    /**
     * Both renderers share one scaling type, but only the local preview is mirrored.
     * setZOrderOnTop(false) keeps the remote surface below other surfaces, and requestLayout makes
     * both views re-measure after these changes.
     */
    private void initSipRenderView() {
        remoteRenderScreen.setScalingType(scalingType);
        remoteRenderScreen.setMirror(false);
        localRenderScreen.setScalingType(scalingType);
        localRenderScreen.setMirror(true);
        remoteRenderScreen.setZOrderOnTop(false);
        localRenderScreen.requestLayout();
        remoteRenderScreen.requestLayout();
    }

    /**
     * Shows the video panels and the camera button only in conference mode with a video call, and
     * shows the participant content in every other case. In the video case it also reapplies the
     * renderer settings and the camera choice each time it runs. It is called after the conference
     * is toggled and after each 200 status.
     */
    void updateSipRenderView() {
        if (isConferenceMode) {
            if (isVideoCall) {
                llRemoteView.setVisibility(View.VISIBLE);
                remoteRenderScreen.setVisibility(View.VISIBLE);
                llLocalView.setVisibility(View.VISIBLE);
                localRenderScreen.setVisibility(View.VISIBLE);
                ibCamera.setVisibility(View.VISIBLE);
                conferenceContent.setVisibility(View.GONE);
                initSipRenderView();
                initCamera(mSipSdk);
            } else {
                llLocalView.setVisibility(View.GONE);
                llRemoteView.setVisibility(View.GONE);
                localRenderScreen.setVisibility(View.GONE);
                remoteRenderScreen.setVisibility(View.GONE);
                ibCamera.setVisibility(View.GONE);
                conferenceContent.setVisibility(View.VISIBLE);
            }
        } else {
            conferenceContent.setVisibility(View.VISIBLE);
            llLocalView.setVisibility(View.GONE);
            llRemoteView.setVisibility(View.GONE);
            localRenderScreen.setVisibility(View.GONE);
            remoteRenderScreen.setVisibility(View.GONE);
            ibCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Scans every running service that ActivityManager reports, with Integer.MAX_VALUE removing
     * the count cap, and matches on the fully qualified class name.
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

    /**
     * Fills arr by index, so arr needs a length of at least twelve. numberPad must contain all
     * twelve ids, or a null entry makes the setOnClickListener loop in onCreate fail.
     */
    private void setButtonView(LinearLayout[] arr, View numberPad) {
        arr[0] = (LinearLayout) numberPad.findViewById(R.id.button0);
        arr[1] = (LinearLayout) numberPad.findViewById(R.id.button1);
        arr[2] = (LinearLayout) numberPad.findViewById(R.id.button2);
        arr[3] = (LinearLayout) numberPad.findViewById(R.id.button3);
        arr[4] = (LinearLayout) numberPad.findViewById(R.id.button4);
        arr[5] = (LinearLayout) numberPad.findViewById(R.id.button5);
        arr[6] = (LinearLayout) numberPad.findViewById(R.id.button6);
        arr[7] = (LinearLayout) numberPad.findViewById(R.id.button7);
        arr[8] = (LinearLayout) numberPad.findViewById(R.id.button8);
        arr[9] = (LinearLayout) numberPad.findViewById(R.id.button9);
        arr[10] = (LinearLayout) numberPad.findViewById(R.id.buttonstar);
        arr[11] = (LinearLayout) numberPad.findViewById(R.id.buttonpound);
    }

    private void dialButtonPressed(View v) {
        // Any key press switches the call button to Add and shows the number field before the
        // character is appended.
        isCallAdd = true;
        changeCallButtonAppearance();
        String keyValue = "";
        // Digits set keyValue and fall through to the single append after the switch, while star
        // and pound append and return at once. An id outside the twelve leaves keyValue empty, so
        // nothing is added. For example, pressing 4 then # leaves the field ending in 4#.
        switch (v.getId()) {
            case R.id.button0:
                keyValue = "0";
                break;
            case R.id.button1:
                keyValue = "1";
                break;
            case R.id.button2:
                keyValue = "2";
                break;
            case R.id.button3:
                keyValue = "3";
                break;
            case R.id.button4:
                keyValue = "4";
                break;
            case R.id.button5:
                keyValue = "5";
                break;
            case R.id.button6:
                keyValue = "6";
                break;
            case R.id.button7:
                keyValue = "7";
                break;
            case R.id.button8:
                keyValue = "8";
                break;
            case R.id.button9:
                keyValue = "9";
                break;
            case R.id.buttonstar:
                keyValue = "*";
                newNumber.getText().append(keyValue);
                return;
            case R.id.buttonpound:
                keyValue = "#";
                newNumber.getText().append(keyValue);
                return;

        }
        newNumber.getText().append(keyValue);

    }

    //ON CLICK OVERRIDE METHOD
    @Override
    public void onClick(View view) {
        // Dispatches by view id. The dial keys do not arrive here because they have their own
        // lambda listener, and any other id is ignored.
        switch (view.getId()) {
            case R.id.callButton:
                onCallButtonPressed();
                break;
            case R.id.backButton:
                onBackButtonPressed();
                break;
            case R.id.deleteNumberButton:
                onNewNumberDeletePressed();
                break;
            case R.id.deleteButton:
                onDeleteButtonPressed();
                break;
            case R.id.holdButton:
                onHoldButtonPressed();
                break;
            case R.id.keypadButton:
                onKeypadButtonPressed();
                break;
            case R.id.onOffButton:
                onConferenceButtonPressed();
                break;
            case R.id.remote_video_view:
                onConferenceRemoteViewPressed();
                break;
            case R.id.speakerButton:
                onSpeakerButtonPressed();
                break;
            case R.id.ibCamera:
                switchCamera();
                break;
            default:
                break;
        }
    }

    private void onBackButtonPressed() {
        // Back dissolves a running conference but hangs up no call. It reports RESULT_CANCELED,
        // whereas the End path reports RESULT_OK.
        if (isConferenceMode) {
            destroyConference();
        }
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * The button text shows what the next press will do: Off while a conference runs, On
     * otherwise. The flag is flipped after createConference or destroyConference, and
     * updateSipRenderView runs last so that it sees the new mode.
     */
    private void onConferenceButtonPressed() {
        if (isConferenceMode) {
            onOffButton.setText("On");
            destroyConference();
            isConferenceMode = false;
        } else {
            onOffButton.setText("Off");
            createConference();
            isConferenceMode = true;
        }
        updateSipRenderView();
    }

    private void createConference() {
        int result;
        if (isVideoCall) {
            //Create Video Conference
            int height = remoteRenderScreen.getHeight();
            int width = remoteRenderScreen.getWidth();
            // Both sizes are rounded down to a multiple of 8. For a 1083 by 1917 view, 1083 % 8 is
            // 3, giving 1080, and 1917 % 8 is 5, giving 1912.
            width = width - width % 8;
            height = height - height % 8;
            result = mSipSdk.createVideoConference(null, width, height, false);
            // The mixed conference output goes to the remote renderer and the local preview to the
            // local one, and the preview is switched on.
            mSipSdk.setConferenceVideoWindow(remoteRenderScreen);
            mSipSdk.setLocalVideoWindow(localRenderScreen);
            mSipSdk.displayLocalVideo(true);
        } else {
            //Create Audio Only Conference
            result = mSipSdk.createAudioConference();
        }

        // Calls are moved in only when the SDK returned 0 for the conference creation; any other
        // result leaves every line untouched.
        if (result == 0) {
            //Move All Current Calls in Conference
            Line[] lines = MyApplication.getInstance().getLines();
            // Walks the first eight entries of the application's line array and skips lines
            // without an active session. A held line is unheld first and, for video, given the
            // remote renderer and its own video-sending state. Every active line is then joined to
            // the conference and marked as not held.
            for (int i = 0; i < 8; i++) {
                if (lines[i].getSessionState()) {
                    if (lines[i].getHoldState()) {
                        mSipSdk.unHold(lines[i].getSessionId());
                        if (isVideoCall) {
                            mSipSdk.setRemoteVideoWindow(lines[i].getSessionId(), remoteRenderScreen);
                            mSipSdk.sendVideo(lines[i].getSessionId(), lines[i].getVideoState());
                        }
                    }
                    mSipSdk.joinToConference(lines[i].getSessionId());
                    lines[i].setHoldState(false);
                }
            }
        }
    }

    /**
     * Removes every line whose session id is above -1 from the conference, detaches both video
     * windows, and then destroys the conference. It is used by back, End, the On/Off toggle and
     * removal of the last participant.
     */
    private void destroyConference() {
        Line[] lines = MyApplication.getInstance().getLines();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].getSessionId() > -1) {
                mSipSdk.removeFromConference(lines[i].getSessionId());
            }
        }
        mSipSdk.setConferenceVideoWindow(null);
        mSipSdk.setLocalVideoWindow(null);
        mSipSdk.destroyConference();
    }

    private void onNewNumberDeletePressed() {
        String number = newNumber.getText().toString();
        // Drops the last character when there is one. Once the field is empty, whether by this
        // press or already, the call button returns to End. For example, 12 becomes 1, and the
        // next press empties it and switches to End.
        if (!number.isEmpty()) {
            newNumber.setText(number.substring(0, number.length() - 1));
        }
        if (newNumber.getText().toString().isEmpty()) {
            isCallAdd = false;
            changeCallButtonAppearance();
        }
    }

    private void onSpeakerButtonPressed() {
        // The icon shown is ic_speaker_off while audio is routed to the speakerphone and
        // ic_speaker while it is routed to the earpiece.
        if (!isSpeakerOn) {
            Drawable speakerUi = getResources().getDrawable(R.mipmap.ic_speaker_off);
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, speakerUi, null, null);
            mSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE);
            isSpeakerOn = true;
        } else {
            Drawable speakerUi = getResources().getDrawable(R.mipmap.ic_speaker);
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, speakerUi, null, null);
            mSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
            isSpeakerOn = false;
        }

    }

    /**
     * Toggles isHoldOn and the icon, and then updateCallHoldStatus applies the new flag to the
     * current call.
     */
    private void onHoldButtonPressed() {
        if (!isHoldOn) {
            Drawable holdUi = getResources().getDrawable(R.mipmap.ic_call_unhold);
            holdButton.setCompoundDrawablesWithIntrinsicBounds(null, holdUi, null, null);
            isHoldOn = true;
        } else {
            Drawable holdUi = getResources().getDrawable(R.mipmap.ic_call_hold);
            holdButton.setCompoundDrawablesWithIntrinsicBounds(null, holdUi, null, null);
            isHoldOn = false;
        }
        updateCallHoldStatus();
    }

    /**
     * Holds or resumes the line matching the current session, acting only when that line is active
     * and its hold state differs from the flag. A non-zero SDK result returns early and leaves the
     * line's hold state unchanged, while the button icon and isHoldOn keep their toggled values.
     */
    private void updateCallHoldStatus() {
        if (isHoldOn) {

            //Hold the current call if it is active and not already held
            Drawable holdUi = getResources().getDrawable(R.mipmap.ic_call_unhold);
            holdButton.setCompoundDrawablesWithIntrinsicBounds(null, holdUi, null, null);
            isHoldOn = true;
            // The application must have a current session and a line with that session's id,
            // because neither lookup is checked for null.
            Session currentSession = MyApplication.getInstance().findLineBySessionId(MyApplication.getInstance().getCurrentSession().getSessionId());
            if (currentSession.getSessionState() && !currentSession.getHoldState()) {
                int nRet = mSipSdk.hold(currentSession.getSessionId());
                if (nRet != 0) {
                    return;
                }
                currentSession.setHoldState(true);
            }
        } else {
            Session currentSession = MyApplication.getInstance().findLineBySessionId(MyApplication.getInstance().getCurrentSession().getSessionId());
            if (currentSession.getSessionState() && currentSession.getHoldState()) {
                int nRet = mSipSdk.unHold(currentSession.getSessionId());
                if (nRet != 0) {
                    return;
                }
                currentSession.setHoldState(false);

            }
        }
    }

    /**
     * Opening the keypad hides the grid, resets the delete icon and leaves select mode. Closing it
     * only swaps the two views back.
     */
    private void onKeypadButtonPressed() {
        if (!isKeyboardVisible) {
            dialKeyboard.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            isKeyboardVisible = true;
            Drawable deleteUI = getResources().getDrawable(R.mipmap.dustbin_large_white);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteUI, null, null);
            isSelectMode = false;
            setSelectModeForGrid(isSelectMode);
        } else {
            dialKeyboard.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            isKeyboardVisible = false;
        }
    }

    /**
     * Toggles select mode, shown by a red or white dustbin icon. In either case it hides the
     * keypad, shows the grid and returns the call button to End; the typed digits stay in the
     * field.
     */
    private void onDeleteButtonPressed() {
        if (isSelectMode) {
            Drawable deleteUI = getResources().getDrawable(R.mipmap.dustbin_large_white);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteUI, null, null);
            isSelectMode = false;
        } else {
            Drawable deleteUI = getResources().getDrawable(R.mipmap.dustbin_large_red);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteUI, null, null);
            isSelectMode = true;
        }
        dialKeyboard.setVisibility(View.GONE);
        isKeyboardVisible = false;
        isCallAdd = false;
        gridView.setVisibility(View.VISIBLE);
        changeCallButtonAppearance();
        setSelectModeForGrid(isSelectMode);

    }

    private void onCallButtonPressed() {
        // With no number being entered, the button means End. It dissolves any conference first,
        // then notifies the application of a user hangup for every line with a session id above -1
        // before hanging that line up, and finishes with RESULT_OK.
        if (!isCallAdd) {
            //Destroy Conference
            if (isConferenceMode) {
                destroyConference();
            }

            //Hang Up All Calls and Finish
            Line[] lines = MyApplication.getInstance().getLines();
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].getSessionId() > -1) {
                    MyApplication.getInstance().onUserHangup(lines[i].getSessionId());
                    MyApplication.getInstance().hangup(lines[i].getSessionId());
                }
            }
            setResult(RESULT_OK);
            finish();
        } else {
            //Call the Entered Number
            if (isVideoCall) {
                SipManager.getInstance().makeCallWithoutActivity(newNumber.getText().toString().trim(), true, this);
            } else {
                SipManager.getInstance().makeCallWithoutActivity(newNumber.getText().toString().trim(), false, this);

            }
            dialKeyboard.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            isKeyboardVisible = false;
            isCallAdd = false;
            changeCallButtonAppearance();
        }
    }

    private void onConferenceRemoteViewPressed() {
        // Each tap on the remote video toggles the participant overlay. When shown, it gets
        // transparent backgrounds so the video stays visible behind it. When hidden, its primary
        // background colours are restored first.
        if (showContent) {
            conferenceContent.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            conferenceMiddleLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            gridView.setBackgroundColor(getResources().getColor(R.color.dark_primary));
            conferenceContent.setVisibility(View.GONE);
            showContent = false;
        } else {
            conferenceContent.setVisibility(View.VISIBLE);
            conferenceContent.setBackgroundColor(getResources().getColor(R.color.transparent));
            conferenceMiddleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            gridView.setBackgroundColor(getResources().getColor(R.color.transparent));
            showContent = true;
        }
    }

    private void switchCamera() {
        // Because the flag is static, the flipped choice is also what initCamera applies the next
        // time the renderer view is updated.
        useFrontCamera = !useFrontCamera;
        if (useFrontCamera)//Front camera
        {
            mSipSdk.setVideoDeviceId(1);
        } else //Back camera
        {
            mSipSdk.setVideoDeviceId(0);
        }
    }

    /**
     * Marks every slot selectable or not, then refreshes the grid once.
     */
    private void setSelectModeForGrid(boolean selectMode) {
        for (int i = 0; i < userList.size(); i++) {
            if (selectMode) {
                userList.get(i).setSelectable(true);
            } else {
                userList.get(i).setSelectable(false);
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    private void setAdapterForGrid() {
        // The adapter reports grid taps as a position plus a type string. Close removes that
        // slot's participant, New User opens the keypad if it is hidden, and Old User only logs.
        gridAdapter = new ConferenceAdapter(ConferenceActivity.this, userList, (position, type) -> {
            Log.e("Grid View", "Grid View Clicked");
            switch (type) {
                case "Close":
                    Log.e("Grid View", "Close Clicked");
                    removeUserFromConference(position);
                    break;
                case "Old User":
                    Log.e("Grid View", "Old User Clicked");
                    break;
                case "New User":
                    Log.e("Grid View", "New User Clicked");
                    if (!isKeyboardVisible) {
                        dialKeyboard.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        isKeyboardVisible = true;
                    }
                    break;
                default:
                    break;

            }
        });
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Builds six slots. Slot 0 is marked main and received, and slot 1 holds the starting number
     * and session id. Slots 2 to 5 are empty, with receive state false and session -1, which is
     * exactly what updateNewUserData looks for.
     */
    private void setDemoList() {
        userList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            CallData user = new CallData();
            user.setCalleeID("");
            user.setSelectable(false);
            user.setSessionId(-1);
            user.setReceiveCallState(false);
            user.setDisplayName("");
            user.setMain(false);
            if (i == 0) {
                user.setMain(true);
                user.setReceiveCallState(true);
            }
            if (i == 1) {
                user.setCalleeID(phoneNumber);
                user.setReceiveCallState(true);
                user.setSessionId(activeSessionID);
            }
            userList.add(user);
        }
    }

    /**
     * Pulls the slot's session out of a running conference, then hangs it up and resets the slot
     * to an empty Disconnected entry with session -1. Its receive state becomes false, so the next
     * outgoing call can reuse the slot.
     */
    private void removeUserFromConference(int position) {
        Log.e("Remove Session ID", String.valueOf(userList.get(position).getSessionId()));
        //Remove User
        if (isConferenceMode) {
            mSipSdk.removeFromConference(userList.get(position).getSessionId());
        }
        MyApplication.getInstance().onUserHangup(userList.get(position).getSessionId());
        MyApplication.getInstance().hangup(userList.get(position).getSessionId());
        userList.get(position).setReceiveCallState(false);
        userList.get(position).setCalleeID("");
        userList.get(position).setSessionId(-1);
        userList.get(position).setDisplayName("Disconnected");
        userList.get(position).setSelectable(false);
        gridAdapter.notifyDataSetChanged();

        // Once no slot has a session left, the service is stopped, any conference is destroyed,
        // and the screen finishes with RESULT_OK. For example, when only slot 1 is active, closing
        // it drops the count to 0.
        if (checkIfHostRemove()) {
            if (isMyServiceRunning(CallService.class)) {
                stopService(CallService.createIntent(this));
            }
            if (isConferenceMode) {
                destroyConference();
            }
            setResult(RESULT_OK);
            finish();
        }

    }

    private boolean checkIfHostRemove() {
        //Returns true when no user in the grid has an active session
        int active_user = 0;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getSessionId() > -1) {
                active_user += 1;
            }
        }
        Log.e("Active Calls", String.valueOf(active_user));
        // For example, with slots 1 and 3 holding sessions the count is 2 and the method returns
        // false.
        if (active_user > 0) {
            Log.e("Host Remove", "False");
            return false;
        } else {
            Log.e("Host Remove", "True");
            return true;
        }
    }

    /**
     * Add mode shows the number display with a green button, and End mode hides it with a red
     * button. These two looks match the two branches of onCallButtonPressed.
     */
    private void changeCallButtonAppearance() {
        if (isCallAdd) {
            numberDisplay.setVisibility(View.VISIBLE);
            callButton.setBackgroundColor(getResources().getColor(R.color.green_800));
            callButtonText.setText("Add");
        } else {
            numberDisplay.setVisibility(View.GONE);
            callButton.setBackgroundColor(getResources().getColor(R.color.red_800));
            callButtonText.setText("End");
        }
    }

    @Override
    public void onCallStatus(long sessionID, int statusCode, String statusText) {
        Log.e("onCallStatus--", "-" + sessionID + "-code-" + statusCode + "-mes-" + statusText);
        // Each listed code is stored in callStatusCode before the grid update, because
        // updateNewUserData captures that field. On 200, the answering line's video flag sets
        // isVideoCall and the panels are recomputed. On 603, the slot holding that session is
        // cleared, which can end the screen. Other codes are only logged.
        switch (statusCode) {
            case 180:
                callStatusCode = 180;
                updateNewUserData("Calling...", sessionID);
                break;
            case 183:
                callStatusCode = 183;
                updateNewUserData("Ringing...", sessionID);
                break;
            case 200:
                callStatusCode = 200;
                updateNewUserData("Connected...", sessionID);
                // findLineBySessionId must find a line for this session, because its result is
                // used without a null check.
                if (MyApplication.getInstance().findLineBySessionId(sessionID).getVideoState()) {
                    isVideoCall = true;
                } else {
                    isVideoCall = false;
                }
                updateSipRenderView();
                break;
            case 486:
                callStatusCode = 486;
                updateNewUserData("Rejected", sessionID);
                break;
            case 503:
                callStatusCode = 503;
                updateNewUserData("Unavailable", sessionID);
                break;
            case 603:
                callStatusCode = 603;
                updateOldUserData("Disconnected...", sessionID);
                break;
        }
    }

    @Override
    public void updateVideo() {
        Log.e("Conference View", "Update Video Called");
    }

    /**
     * In a conference, the mixed video goes to the remote renderer. Otherwise a current video
     * session gets both windows, the local preview and outgoing video, and any other state turns
     * the local preview off.
     */
    public void updateSipRenderVideos() {
        if (MyApplication.getInstance().isConference()) {
            mSipSdk.setConferenceVideoWindow(remoteRenderScreen);
        } else {
            Session session = MyApplication.getInstance().getCurrentSession();
            if (session != null && session.getSessionId() != -1 && session.getVideoState()) {
                mSipSdk.setRemoteVideoWindow(session.getSessionId(), remoteRenderScreen);
                mSipSdk.setLocalVideoWindow(localRenderScreen);
                mSipSdk.displayLocalVideo(true);
                mSipSdk.sendVideo(session.getSessionId(), true);
            } else {
                mSipSdk.displayLocalVideo(false);
            }
        }
    }

    @Override
    public void UpdateDuration(final String formatTime) {
        //Show Duration on Screen
        runOnUiThread(() -> callDuration.setText(formatTime));
    }

    /**
     * Writes the status into the first slot whose receive state is false, on the UI thread. Only a
     * 200 status claims the slot: it stores the typed number and session id, clears the field, and
     * joins the session to a running conference with video. Earlier statuses just relabel the same
     * free slot, so 180 then 200 show Calling... and then Connected... in one slot.
     */
    void updateNewUserData(String callStatus, long sessionID) {
        // The status is read now: a later 200 must not reach a runnable posted for a 180.
        final int statusCode = callStatusCode;
        runOnUiThread(() -> {
            for (int i = 0; i < userList.size(); i++) {
                Log.e("Received State", String.valueOf(userList.get(i).isReceiveCallState()));
                if (!userList.get(i).isReceiveCallState()) {
                    Log.e("Insert Session ID", String.valueOf(sessionID));
                    userList.get(i).setDisplayName(callStatus);
                    if (statusCode == 200) {
                        userList.get(i).setReceiveCallState(true);
                        userList.get(i).setCalleeID(newNumber.getText().toString().trim());
                        newNumber.setText("");
                        userList.get(i).setSessionId(sessionID);
                        if (isConferenceMode) {
                            mSipSdk.joinToConference(sessionID);
                            mSipSdk.sendVideo(sessionID, true);
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }

    /**
     * Finds the first slot holding this session id and removes it. A session that is in no slot is
     * ignored.
     */
    void updateOldUserData(String callStatus, long sessionID) {
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getSessionId() == sessionID) {
                Log.e("Reject Session ID", String.valueOf(sessionID));
                removeUserFromConference(i);
                break;
            }
        }
    }

    /**
     * Volume keys are consumed by returning true. Every other key returns false without being
     * passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
        }
        return false;
    }

}
