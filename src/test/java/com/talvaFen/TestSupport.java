package com.talvaFen;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.portsip.PortSipSdk;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.activity.TabbarActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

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

    /** The tab screen of a logged-in user, registered again at start as the launcher does. */
    public static ActivityController<TabbarActivity> loggedInTabs() {
        forgetFileProviderRoots();
        SharedData data = saveAccount("alice");
        data.setLoggedin(true);
        data.save();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        return Robolectric.buildActivity(TabbarActivity.class).setup();
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, while each test has its own
     * external storage folder; on a device that folder never moves.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given activity (or the application, when null) started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = from == null ? shadowOf(MyApplication.getInstance()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static PortSipSdk sdk() {
        return MyApplication.getInstance().getPortSIPSDK();
    }

    /** The view of a list row, after laying the list out as a screen would. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Measures and lays the list out as a screen would, so its rows bind. */
    public static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
