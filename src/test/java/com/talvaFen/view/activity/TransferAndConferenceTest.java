/*
 * Robolectric tests of call transfer and the conference screen, starting from a logged-in tab
 * screen. connectedCall types a number, presses the audio-call button, follows the CallActivity
 * that opens and reports a remote answer for its session, so each scenario starts from a connected
 * line. press clicks keys inside a given keypad. message and collect join every TextView text in a
 * dialog, each one followed by '|', so that assertContains can match a displayed text. One test
 * drives a transfer through SIP progress codes to success and to refusal. The other builds a
 * conference, adds a second call, holds it, drops the first call and ends the conference.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.util.TimeTracker;
import com.talvaFen.view.CallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TransferAndConferenceTest {
    /**
     * These tabs are rebuilt before every test and are already logged in, which connectedCall
     * depends on.
     */
    private ActivityController<TabbarActivity> tabs;
    private MyApplication app;

    @Before
    public void setUp() {
        tabs = TestSupport.loggedInTabs();
        app = MyApplication.getInstance();
        // TimeTracker is reached through a shared instance, so its timer is stopped before each
        // test begins.
        TimeTracker.getInstance().stopTimer();
    }

    private ActivityController<CallActivity> connectedCall(String number) {
        ((EditText) tabs.get().findViewById(R.id.phonedialpad)).setText(number);
        tabs.get().findViewById(R.id.btn_audio_call).performClick();
        idle();
        ActivityController<CallActivity> call = follow(tabs.get(), CallActivity.class);
        // The session id comes from the call screen's intent, with -1 as the default. Reporting
        // the answer is what makes the line connected, as the refused transfer later asserts.
        app.onRemoteAnswered(call.getIntent().getLongExtra("sessionID", -1), false);
        return call;
    }

    /**
     * Keys are looked up inside the pad view, which pins the digit ids to that keypad. A single
     * idle follows all the clicks.
     */
    private void press(Activity screen, int pad, int... keys) {
        for (int key : keys) {
            screen.findViewById(pad).findViewById(key).performClick();
        }
        idle();
    }

    /** The dialog's texts, for the progress dialog sets its message in a view of its own. */
    private String message(Dialog dialog) {
        // The decor view holds title, message and buttons alike, and they are joined in
        // depth-first order. For example, title "A" and message "B" give "A|B|".
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private void collect(View view, StringBuilder texts) {
        // Buttons are TextViews too, so their labels are collected. Views that are neither a
        // TextView nor a ViewGroup add nothing.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void assertContains(String expected, String texts) {
        // The '|' suffix anchors the end of a text. "Call Transfer" does not match "Call Transfer
        // Ringing|", while a suffix such as "Transfer Success" still would. On failure, everything
        // that was collected is shown.
        assertTrue(texts, texts.contains(expected + "|"));
    }

    @Test
    public void anAcceptedTransferClosesBothScreensAndARefusedOneSaysSo() {
        ActivityController<CallActivity> call = connectedCall("201");
        long session = call.getIntent().getLongExtra("sessionID", -1);
        call.get().findViewById(R.id.call_transfer_button).performClick();
        ActivityController<CallTransferActivity> transfer = follow(call.get(), CallTransferActivity.class);
        assertEquals("Call Transfer", ((TextView) transfer.get().findViewById(R.id.title)).getText().toString());
        // The digits 3, 0 and 5 dial 305, which must appear as the REFER target in the SIP message
        // the app stores.
        press(transfer.get(), R.id.dialkeyboard, R.id.button3, R.id.button0, R.id.button5);
        transfer.get().findViewById(R.id.btnTransfer).performClick();
        assertTrue(new SharedData(app).getSipmessage().contains("Refer-To: sip:305@pbx.test"));

        // SIP codes 100, 180 and 202 must change the latest dialog's text to started, ringing and
        // success in turn.
        app.onTransferProgress(session, 100, "Trying");
        assertContains("Call Transfer started", message(ShadowDialog.getLatestDialog()));
        app.onTransferProgress(session, 180, "Ringing");
        assertContains("Call Transfer Ringing", message(ShadowDialog.getLatestDialog()));
        app.onTransferProgress(session, 202, "Accepted");
        assertContains("Call Transfer Success", message(ShadowDialog.getLatestDialog()));
        // The call screen must be finishing at once on 202. The transfer screen closes only after
        // one second of main-looper time has passed, and by then the line is gone.
        assertTrue(call.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(transfer.get().isFinishing());
        assertEquals(null, app.findLineBySessionId(session));

        // A second call, to 202, is transferred to 9 and refused with 486.
        call = connectedCall("202");
        session = call.getIntent().getLongExtra("sessionID", -1);
        call.get().findViewById(R.id.call_transfer_button).performClick();
        transfer = follow(call.get(), CallTransferActivity.class);
        press(transfer.get(), R.id.dialkeyboard, R.id.button9);
        transfer.get().findViewById(R.id.btnTransfer).performClick();
        app.onTransferProgress(session, 486, "Busy Here");
        Dialog failed = ShadowDialog.getLatestDialog();
        // A refusal must replace the progress dialog with a plain dialog, and the call must stay
        // open and connected.
        assertFalse(failed instanceof ProgressDialog);
        assertContains("Call Transfer Failed", message(failed));
        assertFalse(call.get().isFinishing());
        assertTrue(app.findLineBySessionId(session).isConnected());
    }

    @Test
    public void aConferenceFormsTakesASecondCallDropsOneAndEnds() {
        ActivityController<CallActivity> call = connectedCall("201");
        long first = call.getIntent().getLongExtra("sessionID", -1);
        call.get().findViewById(R.id.call_conference_button).performClick();
        // The call screen is paused because the conference screen now takes the foreground.
        call.pause();
        ActivityController<ConferenceActivity> conference = follow(call.get(), ConferenceActivity.class);
        Activity screen = conference.get();
        // The on/off button starts the conference, so the SDK's member list must hold only the
        // first session.
        screen.findViewById(R.id.onOffButton).performClick();
        assertEquals(Collections.singletonList(first), sdk().getConferenceMembers());

        press(screen, R.id.dialKeyboard, R.id.button2, R.id.button0, R.id.button2);
        // With digits typed while the conference is on, the call button reads "Add".
        assertEquals("Add", ((TextView) screen.findViewById(R.id.callButtonText)).getText().toString());
        screen.findViewById(R.id.callButton).performClick();
        // The new outgoing call becomes the app's current session. Only its answer, after idle,
        // adds it to the conference, making the members [first, second].
        long second = app.getCurrentSession().getSessionId();
        assertEquals("202", app.findLineBySessionId(second).getRemote());
        app.onRemoteAnswered(second, false);
        idle();
        assertEquals(Arrays.asList(first, second), sdk().getConferenceMembers());
        GridView grid = screen.findViewById(R.id.gridView);
        // Slot 0 is the host and slots 1 and 2 are the calls. A null convertView makes the adapter
        // build a fresh view.
        View slot = grid.getAdapter().getView(2, null, grid);
        assertEquals("202", ((TextView) slot.findViewById(R.id.calleeID)).getText().toString());
        for (int i = 0; i < 3; i++) {   // the host and both calls, each in a slot of its full height
            // 100 dp converted with the display density, within half a pixel. At density 1.0 that
            // is 100 pixels.
            assertEquals(100 * screen.getResources().getDisplayMetrics().density, grid.getChildAt(i).getHeight(), 0.5);
        }

        screen.findViewById(R.id.holdButton).performClick();
        // Hold applies to the current session, which is the second call.
        assertTrue(app.findLineBySessionId(second).getHoldState());

        // The delete button exposes each slot's close button. Closing slot 1 drops the first call
        // from the members and from the app, and the screen stays open with one call left.
        screen.findViewById(R.id.deleteButton).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.closeButton).performClick();
        assertEquals(Collections.singletonList(second), sdk().getConferenceMembers());
        assertEquals(null, app.findLineBySessionId(first));
        assertFalse(screen.isFinishing());

        // With the conference reduced to one call, the call button ends it. The screen finishes
        // with RESULT_OK, conference mode is off, and the last line is gone.
        screen.findViewById(R.id.callButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(app.isConference());
        assertEquals(null, app.findLineBySessionId(second));
        // Robolectric does not route the result back by itself, so it is handed to the call screen
        // here, which must then finish.
        shadowOf(call.get()).receiveResult(conference.getIntent(), Activity.RESULT_OK, null);
        assertTrue(call.get().isFinishing());
    }
}
