/*
 * Tests of the login screen, built fresh for each test. Every attempt goes through fill, which
 * types user, password, server and port, clicks login and idles. Results are read from SharedData,
 * from the SIP trace, from the next started activity, and from the title of the latest alert
 * dialog. The retry test wraps the SDK's event listener in a dynamic proxy so that each successful
 * registration is reported as a failure with a chosen code.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Idling after the click lets posted work run, such as the registration callbacks and any
     * alert, before the caller asserts.
     */
    private void fill(String user, String pass, String server, String port) {
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.et_pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.et_sip_server)).setText(server);
        ((EditText) activity.findViewById(R.id.et_sip_port)).setText(port);
        activity.findViewById(R.id.btn_login).performClick();
        idle();
    }

    /**
     * Each alert shown replaces the previous one as the latest, so this reads the most recent
     * result.
     */
    private String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void loginSavesTheAccountRegistersAndOpensTheTabs() {
        ((Switch) activity.findViewById(R.id.switch_enable_logging)).setChecked(true);
        fill("alice", "secret", "pbx.test", "5070");

        SharedData data = new SharedData(activity);
        assertEquals("alice", data.getSipUser());
        // The port is stored as a number: "5070" is read back as 5070.
        assertEquals(5070, data.get_sip_port());
        assertTrue(data.getLoggedin());
        assertTrue(MyApplication.getInstance().isOnline());
        assertTrue(data.getSipmessage().startsWith("REGISTER sip:pbx.test:5070 SIP/2.0"));
        assertEquals(TabbarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldOrNoNetworkStopsTheLoginWithAnAlert() {
        // An empty password is refused with "Invalid Data" before anything is sent.
        fill("alice", "", "pbx.test", "5060");
        assertEquals("Invalid Data", alertTitle());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login stops at "No Network". Nothing is marked logged in and
        // no screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill("alice", "secret", "pbx.test", "5060");
        assertEquals("No Network", alertTitle());
        assertFalse(new SharedData(activity).getLoggedin());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theServersRefusalGivesItsAlertAndNoRetry() {
        fill("alice", "secret", "pbx.test", "5060");
        // Consumes the tab bar start from this successful login, so the final assertNull sees only
        // starts caused by the failures.
        shadowOf(activity).getNextStartedActivity();

        // Code 401 gives the credentials alert. Code 408 gives the generic alert and leaves the
        // app offline.
        MyApplication.getInstance().onRegisterFailure("Unauthorized", 401, "");
        assertEquals("Invalid Username or password", alertTitle());
        MyApplication.getInstance().onRegisterFailure("Request Timeout", 408, "");
        assertEquals("Something Went Wrong", alertTitle());
        assertFalse(MyApplication.getInstance().isOnline());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServerErrorIsRetriedOnceAndAProxyRefusalNotAtAll() {
        MyApplication app = MyApplication.getInstance();
        // Single-element arrays let the lambda read the code and count calls while the test
        // changes and reads them.
        int[] failWith = {500};
        int[] registers = {0};
        // the server answers every REGISTER with the failure code
        TestSupport.sdk().setSipEventListener((PortSipSdk.SipEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PortSipSdk.SipEventListener.class}, (proxy, method, args) -> {
                    // Every callback except onRegisterSuccess reaches the application unchanged. A
                    // success is counted and turned into a failure with the chosen code.
                    if (!method.getName().equals("onRegisterSuccess")) {
                        return method.invoke(app, args);
                    }
                    registers[0]++;
                    app.onRegisterFailure("Failed", failWith[0], "");
                    return null;
                }));
        fill("alice", "secret", "pbx.test", "5060");
        // With 500 there are two REGISTERs: the first one and a single retry.
        assertEquals(2, registers[0]);

        // With 407 there is only the one REGISTER, followed by the generic alert and no tab bar.
        failWith[0] = 407;
        registers[0] = 0;
        fill("alice", "secret", "pbx.test", "5060");
        assertEquals(1, registers[0]);
        assertEquals("Something Went Wrong", alertTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void advancedOptionsShowTheirPanelAndAboutOpens() {
        View panel = activity.findViewById(R.id.layout_advance_option);
        // Each click toggles the advanced panel: the first shows it, the second hides it.
        activity.findViewById(R.id.btn_advance_option).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.btn_advance_option).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.btn_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
