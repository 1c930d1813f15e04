/*
 * Drives the PortSIP SDK through account setup, media settings, call placement and teardown,
 * reading SharedData preferences afresh on each call. registerApp builds a UserInfo from
 * preferences, creates the call manager, initializes the SDK on a random local port, sets the user
 * and optional outbound proxy, applies codecs and video properties, marks the app logged in and
 * registers with the server. makeCall and makeCallWithoutActivity request camera and microphone
 * permission before dialing through MyApplication. unregisterSDK ends each line's call, then
 * unregisters and deletes the call manager that registerApp created.
 */
package com.talvaFen.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Connectivity;
import com.talvaFen.util.Line;
import com.talvaFen.util.SettingConfig;
import com.talvaFen.util.SharedData;
import com.talvaFen.util.UserInfo;
import com.talvaFen.view.CallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SipManager {
    private static SipManager instance = null;

    private String licenseKey = "PORTSIP_TEST_LICENSE";
    /**
     * Set only when registerApp fails at initialize or setUser and never cleared, so after a later
     * success or a -1 return it still holds the older message.
     */
    private String statusString;

    public static SipManager getInstance(){
        if(instance == null){
            instance = new SipManager();
        }
        return instance;
    }

    public String getStatusString() {
        return statusString;
    }

    /**
     * Returns 0 once registration was started, -1 when the stored user info is not available
     * (nothing is created then), or the nonzero SDK code from initialize or setUser with
     * statusString set.
     */
    public int registerApp(Activity act) {
        MyApplication app = (MyApplication) act.getApplicationContext();
        int rt;

        PortSipSdk sdk = app.getPortSIPSDK();

        SharedData pref = new SharedData(act);
        UserInfo userInfo = getUserInfo(act);

        Random rand = new Random();
        // nextInt(4940) yields 0 to 4939, so the local SIP port falls between 5060 and 9999; a
        // draw of 0 gives 5060.
        int localPort = rand.nextInt(4940) + 5060;

        Environment.getExternalStorageDirectory();

        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        // Stays at -1 unless the logging preference is enabled, in which case 4 is passed to
        // initialize.
        int logLevel = -1;
        if (pref.getEnableLogging()) {
            logLevel = 4;
        }


        if (userInfo.isAvailable()) {
            // Created before initialize and released again by DeleteCallManager in unregisterSDK.
            sdk.CreateCallManager(act);
            int serverPort = 5060;

            rt = sdk.initialize(userInfo.getTransType(),
                    "0.0.0.0",
                    localPort,
                    logLevel,
                    sdCard,
                    MyApplication.MAX_LINES,
                    "PortSIP VoIP SDK for Android",
                    0,
                    0,
                    "",
                    "",
                    pref.getVerifyTLS(),
                    "");

            if (rt != 0) {
                this.statusString = "init Sdk Failed";
                return rt;
            }

            String deviceTokenUID = SettingConfig.getUniqueID(act);
            sdk.setInstanceId(deviceTokenUID);
            sdk.setSrtpPolicy(userInfo.getSrtpType());


            // An empty proxy leaves sipServer null and port 5060; a value like host:5080 splits
            // into host and port 5080, and one without a colon keeps 5060. Parts after a second
            // colon are ignored, and a non-numeric port makes parseInt throw
            // NumberFormatException.
            String sipServer = null;
            if (pref.get_outBoundProxy().length() > 0) {
                if (pref.get_outBoundProxy().contains(":")) {
                    String[] tempList = pref.get_outBoundProxy().split(":");
                    sipServer = tempList[0];
                    serverPort = Integer.parseInt(tempList[1]);
                } else {
                    sipServer = pref.get_outBoundProxy();
                }
            }

            rt = sdk.setUser(userInfo.getUserName(),
                    userInfo.getUserDisplayName(),
                    userInfo.getAuthName(),
                    userInfo.getUserPassword(),
                    userInfo.getUserDomain(),
                    userInfo.getSipServer(),
                    userInfo.getSipPort(),
                    userInfo.getStunServer(),
                    userInfo.getStunPort(),
                    sipServer,
                    serverPort);// Outbound
            // proxy
            // server
            // and
            // port

            if (rt != 0) {
                this.statusString = "setUser resource failed";
                return rt;
            }

            // Codecs and video settings are applied only once setUser succeeded, and before
            // registerServer is called.
            addCodec(act);

            updatevideoProperty(act);

            // Set before registerServer is even called, so it records that local setup finished,
            // not that the server accepted the registration.
            app.setLoginState(true);

            sdk.registerServer(30, 0);

            // Codes come from getTransport; UDP (0) skips this call and leaves the keep-alive
            // setting untouched.
            if (userInfo.getTransType() == 2 || userInfo.getTransType() == 1) {
                // 2:TCP, 1: TLS
                sdk.setKeepAliveTime(0);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Replaces the SDK's audio and video codec lists with ids stored as strings in preferences, in
     * the Set's iteration order; a null set leaves that list cleared, and a non-numeric entry
     * throws NumberFormatException after earlier ids were already added.
     */
    public void addCodec(Activity act) {
        PortSipSdk sdk = ((MyApplication) act.getApplicationContext()).getPortSIPSDK();
        final SharedData pref = new SharedData(act);

        sdk.clearAudioCodec();
        Set<String> audiocodecList = pref.getAudiocodecList();

        if (audiocodecList != null) {
            List<String> codecList = new ArrayList<>(audiocodecList);
            for (int d = 0; d < codecList.size(); d++) {
                sdk.addAudioCodec(Integer.parseInt(codecList.get(d)));
            }
        }

        sdk.clearVideoCodec();
        Set<String> videocodecList = pref.getVideocodecList();

        if (videocodecList != null) {
            List<String> codecList = new ArrayList<>(videocodecList);
            for (int d = 0; d < codecList.size(); d++) {
                sdk.addVideoCodec(Integer.parseInt(codecList.get(d)));
            }
        }
    }

    /**
     * Pushes stored resolution, bitrate and frame rate to the SDK; an empty preference is first
     * saved with a default (the CIF label, 384 kbps, 10 fps) and that default applied, while a
     * label matching none of the listed strings sets nothing for that property.
     */
    public void updatevideoProperty(Activity act) {
        SharedData _sharedmanager = new SharedData(act);

        PortSipSdk mSipLib = ((MyApplication) act.getApplicationContext()).getPortSIPSDK();

        if (_sharedmanager.getVideoResolution().length() == 0) {
            _sharedmanager.setVideoResolution("CIF <352 * 240>");
            _sharedmanager.save();
            mSipLib.setVideoResolution(352, 288);
        } else {

            // Each label maps to a fixed width and height, e.g. "QCIF <176 * 120>" sends 176 by
            // 144; the numbers inside the label are not parsed.
            if (_sharedmanager.getVideoResolution().equals("QCIF <176 * 120>")) {
                mSipLib.setVideoResolution(176, 144);
            } else if (_sharedmanager.getVideoResolution().equals("CIF <352 * 240>")) {
                mSipLib.setVideoResolution(352, 288);
            } else if (_sharedmanager.getVideoResolution().equals("720p <1280 * 720>")) {
                mSipLib.setVideoResolution(1280, 720);
            }
        }


        // -1 applies the setting to all sessions
        if (_sharedmanager.getVideoBitRate().length() == 0) {
            _sharedmanager.setVideoBitRate("384 kbps");
            _sharedmanager.save();
            mSipLib.setVideoBitrate(-1L, 384);
        } else {

            // Only these exact strings are recognised: "512 kbps" applies 512, while a stored "600
            // kbps" changes nothing.
            if (_sharedmanager.getVideoBitRate().equals("128 kbps")) {
                mSipLib.setVideoBitrate(-1L, 128);
            } else if (_sharedmanager.getVideoBitRate().equals("256 kbps")) {
                mSipLib.setVideoBitrate(-1L, 256);
            } else if (_sharedmanager.getVideoBitRate().equals("384 kbps")) {
                mSipLib.setVideoBitrate(-1L, 384);
            } else if (_sharedmanager.getVideoBitRate().equals("512 kbps")) {
                mSipLib.setVideoBitrate(-1L, 512);
            } else if (_sharedmanager.getVideoBitRate().equals("768 kbps")) {
                mSipLib.setVideoBitrate(-1L, 768);
            } else if (_sharedmanager.getVideoBitRate().equals("1024 kbps")) {
                mSipLib.setVideoBitrate(-1L, 1024);
            } else if (_sharedmanager.getVideoBitRate().equals("2048 kbps")) {
                mSipLib.setVideoBitrate(-1L, 2048);
            } else if (_sharedmanager.getVideoBitRate().equals("3072 kbps")) {
                mSipLib.setVideoBitrate(-1L, 3072);
            } else if (_sharedmanager.getVideoBitRate().equals("4096 kbps")) {
                mSipLib.setVideoBitrate(-1L, 4096);
            }

        }

        if (_sharedmanager.getVideoFrame().length() == 0) {
            _sharedmanager.setVideoFrame("10 fps");
            _sharedmanager.save();
            mSipLib.setVideoFrameRate(-1L, 10);
        } else {

            if (_sharedmanager.getVideoFrame().equals("5 fps")) {
                mSipLib.setVideoFrameRate(-1L, 5);
            } else if (_sharedmanager.getVideoFrame().equals("10 fps")) {
                mSipLib.setVideoFrameRate(-1L, 10);
            } else if (_sharedmanager.getVideoFrame().equals("15 fps")) {
                mSipLib.setVideoFrameRate(-1L, 15);
            } else if (_sharedmanager.getVideoFrame().equals("20 fps")) {
                mSipLib.setVideoFrameRate(-1L, 20);
            } else if (_sharedmanager.getVideoFrame().equals("30 fps")) {
                mSipLib.setVideoFrameRate(-1L, 30);
            }

        }

        // NACK status
        mSipLib.setVideoNackStatus(_sharedmanager.getVideoNack());


        // Choose video capture device
        mSipLib.setVideoDeviceId(1);



    }

    /**
     * Copies account fields from preferences into a new UserInfo, converting transport and SRTP
     * strings to SDK codes; STUN server and port are set only when STUN is enabled, and the result
     * is also stored through SettingConfig.setUserInfo before it is returned.
     */
    UserInfo getUserInfo(Activity act) {
        final UserInfo user = new UserInfo();
        SharedData pref = new SharedData(act);
        user.setUserName(pref.getSipUser());
        user.setUserPassword(pref.getSipPass());
        user.setSipServer(pref.get_SipIp());
        user.setSipPort(pref.get_sip_port());
        user.setUserDomain(pref.get_domainName());
        user.setAuthName(pref.get_authName());
        user.setUserDisplayName(pref.get_displayName());
        user.setTranType(getTransport(pref.get_transport()));
        user.setSrtpType(getSRTPMode(pref.getSrtp(), act));


        if (pref.getEnablestun()) {
            user.setStunServer(pref.getStunserver());
            user.setStunPort(pref.getStunport());
        }

        SettingConfig.setUserInfo(act, user);

        return user;
    }

    /**
     * Maps UDP to 0, TLS to 1 and TCP to 2; any other string, including empty, yields 0, and a
     * null string throws NullPointerException.
     */
    int getTransport(String pref) {
        if (pref.equals("UDP")) {
            return 0;
        }
        if (pref.equals("TLS")) {
            return 1;
        }
        if (pref.equals("TCP")) {
            return 2;
        }
        return 0;
    }

    /**
     * An empty mode is saved as "None" and then reaches the final return 0, the same code "None"
     * yields; Force gives 1, Prefer 2, anything else 0.
     */
    public int getSRTPMode(String mode, Activity act) {
        if (mode.equals("")) {
            SharedData pref = new SharedData(act);
            pref.setSrtp("None");
            pref.save();
        }

        if (mode.equals("None")) {
            return 0;
        }

        if (mode.equals("Force")) {
            return 1;
        }

        if (mode.equals("Prefer")) {
            return 2;
        }
        return 0;
    }

    /**
     * "Disable forward" turns forwarding off, "Forward all" enables it only when a destination is
     * stored, and "Forward when busy" enables it with the stored destination.
     */
    public void setCallForwardMode(final Activity act) {
        SharedData pref = new SharedData(act);
        String callForwardMode = pref.getCallForwardMode();
        PortSipSdk sdk = ((MyApplication) act.getApplicationContext()).getPortSIPSDK();

        if (callForwardMode.equals("Disable forward")) {
            sdk.disableCallForward();
        } else if (callForwardMode.equals("Forward all")) {
            if (pref.getCallForwardDestination().length() > 0) {
                sdk.enableCallForward(false, pref.getCallForwardDestination());
            }
        } else if (callForwardMode.equals("Forward when busy")) {
            sdk.enableCallForward(true, pref.getCallForwardDestination());
        } else if (callForwardMode.equals("Forward when no answer")) {
        }
    }

    /**
     * Same pattern as getSRTPMode: empty saves "RFC 2833" and returns 0, "SIP INFO" returns 1,
     * anything else 0.
     */
    public int getDTMFMode(String mode, Activity act) {
        if (mode.equals("")) {
            SharedData pref = new SharedData(act);
            pref.setDtmf("RFC 2833");
            pref.save();
        }

        if (mode.equals("RFC 2833")) {
            return 0;
        }
        if (mode.equals("SIP INFO")) {
            return 1;
        }
        return 0;
    }

    /**
     * Does nothing when the number equals the account's own SIP user. Camera and microphone
     * permission are requested even for audio-only calls; after a grant the call is placed only
     * while the app is online and the device connected, with audio routed to the earpiece first.
     */
    public void makeCall(final String dialNumber, final Boolean isVideoCall, final Activity activity) {
        SharedData prf = new SharedData(activity);

        if(prf.getSipUser().equals(dialNumber)){
            return;
        }

        String [] VIDEOAPP_PERMISSIONS = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        Permissions.check(activity, VIDEOAPP_PERMISSIONS, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                if(MyApplication.getInstance().isOnline() && Connectivity.isConnected(activity)) {
                    MyApplication.getInstance().getPortSIPSDK().setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    // make a call
                    final long session_id = MyApplication.getInstance().makeCall(dialNumber, isVideoCall);
                    // A session id above 0 means the call was created; only then is CallActivity
                    // opened with that id and the dialed number, otherwise nothing is shown.
                    if (session_id > 0) {
                        activity.startActivity(CallActivity.createCallIntent(activity,
                                session_id, dialNumber));
                    }
                }
            }

            // Denial only defers to the library's default handling, and no call is attempted.
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
            }
        });
    }

    /**
     * Same permission and connectivity gate as makeCall, but without the own-number check; the
     * returned session id is discarded, so no call screen opens.
     */
    public void makeCallWithoutActivity (final String dialNumber, final Boolean isVideoCall, final Activity activity) {
        String [] VIDEOAPP_PERMISSIONS = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        Permissions.check(activity, VIDEOAPP_PERMISSIONS, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                if(MyApplication.getInstance().isOnline() && Connectivity.isConnected(activity)) {
                    MyApplication.getInstance().getPortSIPSDK().setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    // make a call
                    MyApplication.getInstance().makeCall(dialNumber, isVideoCall);
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
            }
        });
    }

    /**
     * Walks the first MAX_LINES entries of the app's lines: a line in receive-call state is
     * rejected, one with session state set is hung up, and each line is reset. Only after that are
     * login state cleared, the server unregistered and the call manager deleted.
     */
    public void unregisterSDK(Activity activity){
        MyApplication app = (MyApplication) activity.getApplicationContext();
        PortSipSdk sdk = app.getPortSIPSDK();
        Line[] lines = app.getLines();

        for (int i = 0; i < MyApplication.MAX_LINES; i++) {

            if (lines[i].getRecvCallState() == true) {
                // Sends 486 Busy to the caller
                sdk.rejectCall(lines[i].getSessionId(), 486);
            } else if (lines[i].getSessionState() == true) {
                sdk.hangUp(lines[i].getSessionId());
            }

            lines[i].reset();
        }

        app.setLoginState(false);
        sdk.unRegisterServer();
        sdk.DeleteCallManager();
    }
}
