package com.talvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.portsip.PortSipSdk;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;

/** Test helpers: an account logged in the way LoginActivity does it, and the SDK stand-in. */
public final class TestSupport {
    private TestSupport() {
    }

    public static SharedData saveAccount(String user) {
        SharedData data = new SharedData(MyApplication.getInstance());
        data.setSipUser(user);
        data.setSipPass("secret");
        data.set_SipIp("pbx.test");
        data.set_sip_port(5060);
        data.set_transport("UDP");
        data.setEnableLogging(true);
        data.save();
        return data;
    }

    /** Saves an account, registers it through SipManager and marks it logged in. */
    public static void login(Activity activity) {
        SharedData data = saveAccount("alice");
        SipManager.getInstance().registerApp(activity);
        data.setLoggedin(true);
        data.save();
    }

    public static PortSipSdk sdk() {
        return MyApplication.getInstance().getPortSIPSDK();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
