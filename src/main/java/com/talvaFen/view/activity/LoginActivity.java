/*
 * Collects SIP account details, saves them through SharedData and starts registration through the
 * SipManager singleton, then handles the result it receives through the listener callbacks. On
 * creation it seeds default settings, fills the form from stored values and links the logging
 * switch to storage. Pressing login checks the four fields and connectivity, stores the values and
 * registers again. It listens for registration results only between onResume and onPause. A failed
 * registration is retried once unless the response code or lost connectivity rules a retry out,
 * and success marks the user logged in and opens the tab screen.
 */
package com.talvaFen.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.listener.OnNetworkStateListener;
import com.talvaFen.listener.OnRegistrationListener;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Connectivity;
import com.talvaFen.util.SharedData;

import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnRegistrationListener,
        OnNetworkStateListener {

    EditText etUserName,etPass,etSipServer,etSipPort;
    RelativeLayout btnAdvanceOption;
    Button btnName,btnLogin,btnAbout,btnTransport;
    ImageView imgAdvanceOptions;
    LinearLayout layout_advance_option;
    TextView tvAdvanceOptions;
    Switch enableLogging,rememberme;


    /**
     * Tracks whether the advanced panel is expanded, so the toggle click can ask showAdvanceOption
     * for the opposite state.
     */
    boolean isShowingAdvanceOption=false;
    // Set once a failed registration has been retried, so each login retries at most once.
    boolean isRetried=false;
    PortSipSdk mSipSdk;
    MyApplication myApplication=null;
    Context context=null;


    /**
     * Created on first use by Progressdialog and reused for every later login attempt; it is
     * cancelable, so the user can dismiss it while registration is still running.
     */
    private ProgressDialog pDialog;

    /**
     * Progressdialog creates the dialog only if it is still null, so repeated logins show the same
     * instance.
     */
    public void showProgressBar(){
        Progressdialog();
        pDialog.show();
    }

    /**
     * The null check covers a registration callback that arrives before any login ever created the
     * dialog.
     */
    public void hideProgressBar(){
        if (pDialog!=null){
            pDialog.dismiss();
        }
    }

    public void Progressdialog( ) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Registering...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task, so the login screen becomes its only
     * activity and back cannot return to the screens that launched it.
     */
    public static Intent createNewIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        btnAdvanceOption = (RelativeLayout) findViewById(R.id.btn_advance_option);
        imgAdvanceOptions = (ImageView) findViewById(R.id.img_advance_options);
        tvAdvanceOptions = (TextView) findViewById(R.id.tv_advance_options);
        btnName = (Button) findViewById(R.id.btn_name);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnAbout = (Button) findViewById(R.id.btn_about);
        btnTransport = (Button) findViewById(R.id.btn_transport);
        layout_advance_option = (LinearLayout) findViewById(R.id.layout_advance_option);
        enableLogging=(Switch) findViewById(R.id.switch_enable_logging);
        rememberme=(Switch)findViewById(R.id.rememberme);
        etUserName=(EditText)findViewById(R.id.et_user_name);
        etPass=(EditText)findViewById(R.id.et_pass);
        etSipServer=(EditText)findViewById(R.id.et_sip_server);
        etSipPort=(EditText)findViewById(R.id.et_sip_port);



        btnName.setOnClickListener(this);
        btnTransport.setOnClickListener(this);
        btnAdvanceOption.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnAbout.setOnClickListener(this);

        // Declared final so the switch listener below can capture it; that same instance is saved
        // on every toggle.
        final SharedData data = new SharedData(getApplicationContext());



        initDefaults();
        etUserName.setText(data.getSipUser());
        etPass.setText(data.getSipPass());
        etSipServer.setText(data.get_SipIp());
        // A stored port of 0 is treated as "not set", so the field stays blank instead of showing
        // "0".
        if(data.get_sip_port()==0){
            etSipPort.setText("");
        }else {
            etSipPort.setText("" + data.get_sip_port());
        }
        context=this;
        myApplication=(MyApplication)context.getApplicationContext();
        mSipSdk=myApplication.getPortSIPSDK();
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not trigger a save.
        enableLogging.setChecked(data.getEnableLogging());
        enableLogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                data.setEnableLogging(b);
                data.save();
            }
        });


    }




    /**
     * Runs on every creation of the screen. Transport, STUN server and STUN port are written only
     * when empty or 0, so values already stored are kept. The keyboard layout, media retention and
     * VoIP flags are overwritten each time. An empty transport is the only case that also writes
     * the default codecs.
     */
    void initDefaults() {
        SharedData data = new SharedData(getApplicationContext());
        if (data.get_transport().equals("")) {
            data.set_transport("UDP");
            addDefaultCodec();
        }
        if (data.getStunserver().equals("")) {
            data.setStunserver("stun.iptel.org");
        }
        if (data.getStunport() == 0) {
            data.setStunport(3478);
        }
        data.setKeyboardLayoutAdvance(true);
        data.setVideo_delete_after("Keep forever");
        data.setAudio_delete_after("Keep forever");
        data.setAllowVoipCalls(true);
        data.save();
    }

    /**
     * Writes fixed audio and video payload-type sets plus the DTMF, SRTP and forwarding modes. It
     * is reached only while the transport is unset, so codec lists stored later are not replaced
     * on the next launch.
     */
    void addDefaultCodec() {
        Log.e("addDefaultCodec", "addDefaultCodec");
        SharedData data = new SharedData(getApplicationContext());
        Set<String> audioCodeclist = new HashSet<>();
        audioCodeclist.add("105");
        audioCodeclist.add("18");
        audioCodeclist.add("0");
        audioCodeclist.add("8");
        data.setAudiocodecList(audioCodeclist);

        Set<String> videoCodec = new HashSet<>();
        videoCodec.add("125");
        videoCodec.add("122");
        videoCodec.add("120");
        data.setVideocodecList(videoCodec);
        data.setDtmf("RFC 2833");
        data.setSrtp("None");
        data.setCallForwardMode("Disable forward");
        data.save();
    }

    void btnAboutPressed() {
        startActivity(AboutActivity.createNewIntent(this));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The registration listener is removed again in onPause, but the network listener is
        // removed only in onDestroy, so it stays attached while the screen is paused.
        myApplication.addUIListener(OnRegistrationListener.class, this);
        myApplication.addUIListener(OnNetworkStateListener.class, this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        myApplication.removeUIListener(OnRegistrationListener.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApplication.removeUIListener(OnNetworkStateListener.class, this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_name:
                // Disabling the button for one second stops a quick double tap from opening two
                // name screens.
                btnName.setEnabled(false);
                btnName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnName.setEnabled(true);
                    }
                }, 1000);
                startActivity(NameInfoActivity.createNewIntent(this));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btn_login:
                btnLoginPressed();
                break;

            case R.id.btn_advance_option:
                // Passes the opposite of the current state; showAdvanceOption then records the new
                // state.
                showAdvanceOption(!isShowingAdvanceOption);
                break;

            case R.id.btn_transport:
                // Uses the same one-second guard as the name button against double taps.
                btnTransport.setEnabled(false);
                btnTransport.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnTransport.setEnabled(true);
                    }
                }, 1000);
                startActivity(TransportActivity.createNewIntent(this));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.btn_about:
                btnAboutPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Reads and trims all four fields. If any is empty, or there is no connectivity, an alert is
     * shown and nothing is saved or registered. Otherwise the values are stored and registration
     * is restarted.
     */
    void btnLoginPressed(){

        String userName= etUserName.getText().toString().trim();
        String pass= etPass.getText().toString().trim();
        String sipServer= etSipServer.getText().toString().trim();
        String sipPort= etSipPort.getText().toString().trim();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(sipServer) || TextUtils.isEmpty(sipPort)){
            showAlert("Invalid Data","Please fill all the data.");
        }else {
            if(Connectivity.isConnected(getApplicationContext())) {
                // Disabled for two seconds so repeated taps cannot start overlapping
                // registrations; the timer re-enables it whatever the outcome.
                btnLogin.setEnabled(false);
                btnLogin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnLogin.setEnabled(true);
                    }
                }, 2000);

                showProgressBar();
                SharedData data = new SharedData(getApplicationContext());
                data.setSipUser(userName);
                data.setSipPass(pass);
                data.set_SipIp(sipServer);
                data.set_sip_port(Integer.parseInt(sipPort));
                data.setRemember(rememberme.isChecked());
                data.save();
                // Reset so this attempt gets its own single retry in onRegisterFailure.
                isRetried=false;
                // The SDK is unregistered before registering again, the same pair of calls that
                // the retry in onRegisterFailure uses.
                SipManager.getInstance().unregisterSDK(this);
                SipManager.getInstance().registerApp(LoginActivity.this);

            }else {
                showAlert("No Network", "Please check your internet connection.");
            }
        }

    }

    /**
     * Example: the panel is collapsed and a click passes true, so the arrow turns from 0 to 90
     * degrees and the panel becomes VISIBLE; the next click turns it back and sets GONE, which
     * also removes its space from the layout.
     */
    void showAdvanceOption(boolean isShow){
        if (isShow){
            animate(0,90);
            layout_advance_option.setVisibility(View.VISIBLE);
        }else {
            animate(90,0);
            layout_advance_option.setVisibility(View.GONE);
        }
        isShowingAdvanceOption=isShow;
    }

    /**
     * Rotates the arrow about its own center over 500 ms; setFillAfter keeps it at the end angle,
     * so it stays at 90 degrees while the panel is open.
     */
    void animate(int fromDegree, int toDegree){
        RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);
        rotate.setDuration(500);
        imgAdvanceOptions.startAnimation(rotate) ;
    }

    /**
     * Hides the dialog, stores the logged-in flag and opens the tab screen; this activity does not
     * finish itself here.
     */
    @Override
    public void onRegisterSuccess(String reason, int code, String sipMessage) {
        Log.e("onRegisterSuccess",code+"--"+reason);
        hideProgressBar();
        SharedData data=new SharedData(getApplicationContext());
        data.setLoggedin(true);
        data.save();
        startActivity(TabbarActivity.createNewIntent(this));
    }

    @Override
    public void onRegisterFailure(String reason, int code, String sipMessage) {
        Log.e("onRegisterFailure",code+"--"+reason);
        hideProgressBar();

        if (code == 407){
            showAlert("Something Went Wrong","Proxy Authorization Required");
        }else  if (code == 408){
            showAlert("Something Went Wrong","Request Time Out");
        }

        // 401 and 403 share one credentials message and are also excluded from the retry.
        if(code==401 || code==403){
            showAlert("Invalid Username or password",
                    "Please check your username and password");
        }
        // retry registration once unless the failure is final or there is no network
        if(isRetried || code==401 || code==403 || code==407 || code==408 || code==404 || code==503 || !Connectivity.isConnected(getApplicationContext())){

        }else{
            // Example: a first failure with code 500 while online finds isRetried false and 500
            // not in the list, so it retries. If that attempt fails again, isRetried is true and
            // nothing more happens. A 404 or 503 gets neither an alert nor a retry.
            isRetried=true;
            SipManager.getInstance().unregisterSDK(this);
            SipManager.getInstance().registerApp(LoginActivity.this);
        }
    }

    @Override
    public void onNetWorkChange(Boolean connected) {

    }

    /**
     * Builds a one-button dialog whose OK only dismisses it; nothing else runs when it closes.
     */
    void showAlert(String title,String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }
}
