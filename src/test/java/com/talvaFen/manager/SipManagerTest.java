/*
 * Checks the SipManager singleton against the SDK from TestSupport.sdk() and the account setUp
 * saves for alice. It covers label-to-number mapping, registration through a proxy with video
 * defaults, refusal without a password, codec reloading and ending calls on unregistering. Results
 * are read back from SharedData, including the SIP trace it stores.
 */
package com.talvaFen.manager;

import static com.talvaFen.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvaFen.TestSupport;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Line;
import com.talvaFen.util.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SipManagerTest {
    private final SipManager manager = SipManager.getInstance();
    private Activity activity;
    private SharedData data;

    @Before
    public void setUp() {
        // A bare, set-up Activity serves as the Context the manager takes.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        data = TestSupport.saveAccount("alice");
    }

    @Test
    public void transportAndSrtpLabelsMapToTheSdksValues() {
        assertEquals(0, manager.getTransport("UDP"));
        assertEquals(1, manager.getTransport("TLS"));
        assertEquals(2, manager.getTransport("TCP"));
        // PERS-TCP is expected to map to 0, the same as UDP.
        assertEquals(0, manager.getTransport("PERS-TCP"));
        assertEquals(1, manager.getSRTPMode("Force", activity));
        assertEquals(2, manager.getSRTPMode("Prefer", activity));
        // An empty label gives 0, and after these calls the saved SRTP label reads "None".
        assertEquals(0, manager.getSRTPMode("", activity));
        assertEquals("None", new SharedData(activity).getSrtp());
    }

    @Test
    public void registrationSendsThroughTheOutboundProxyAndAppliesVideoDefaults() {
        data.set_transport("TLS");
        data.set_outBoundProxy("proxy.test:5070");
        data.save();

        assertEquals(0, manager.registerApp(activity));

        String trace = new SharedData(activity).getSipmessage();
        // The saved trace holds the messages as sent, so its Via shows TLS and its Route the proxy
        // with the lr parameter.
        assertTrue(trace, trace.contains("Via: SIP/2.0/TLS"));
        assertTrue(trace, trace.contains("Route: <sip:proxy.test:5070;lr>"));
        SharedData saved = new SharedData(activity);
        // The labels saved as video defaults and the frame size the SDK holds are checked
        // separately.
        assertEquals("CIF <352 * 240>", saved.getVideoResolution());
        assertEquals("384 kbps", saved.getVideoBitRate());
        assertEquals("10 fps", saved.getVideoFrame());
        assertEquals(352, sdk().getVideoWidth());
        assertEquals(288, sdk().getVideoHeight());
    }

    @Test
    public void anAccountWithoutPasswordIsNotRegistered() {
        data.setSipPass("");
        data.save();
        // -1 means not registered, and the app stays offline.
        assertEquals(-1, manager.registerApp(activity));
        assertFalse(MyApplication.getInstance().isOnline());
    }

    @Test
    public void codecsAreClearedAndReaddedFromTheSavedLists() {
        data.setAudiocodecList(new HashSet<>(Arrays.asList("0", "8")));
        data.setVideocodecList(new HashSet<>(Arrays.asList("125")));
        data.save();
        manager.addCodec(activity);
        data.setAudiocodecList(new HashSet<>(Arrays.asList("18")));
        data.save();
        // After the second load only audio codec 18 is left, so the first load's 0 and 8 were
        // cleared. The video list, saved once, is loaded again.
        manager.addCodec(activity);

        assertEquals(Arrays.asList(18), sdk().getAudioCodecs());
        assertEquals(Arrays.asList(125), sdk().getVideoCodecs());
    }

    @Test
    public void unregisteringEndsEveryLineAndGoesOffline() {
        manager.registerApp(activity);
        MyApplication app = MyApplication.getInstance();
        long outgoing = app.makeCall("bob", false);
        // An answered outgoing call to bob and an unanswered incoming one from carol keep two
        // lines busy.
        long incoming = sdk().takeIncomingCall("carol", false);
        app.onIncomingCall(incoming, "carol", false);
        app.onRemoteAnswered(outgoing, false);

        manager.unregisterSDK(activity);

        // After unregistering, every line's session id is expected back at -1.
        for (Line line : app.getLines()) {
            assertEquals(-1, line.getSessionId());
        }
        assertFalse(app.isOnline());
        String trace = new SharedData(activity).getSipmessage();
        // The trace is expected to hold a 486 Busy Here and a BYE to bob, one for each busy line.
        assertTrue(trace, trace.contains("SIP/2.0 486 Busy Here"));
        assertTrue(trace, trace.contains("BYE sip:bob@pbx.test"));
    }
}
