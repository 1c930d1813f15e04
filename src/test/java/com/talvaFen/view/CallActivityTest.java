/*
 * Robolectric tests that drive the dial pad on a logged-in tab screen and the call screen it
 * starts, checking outgoing and incoming calls from dialing to the call log. The far side is
 * played by calling the application's callbacks (onRemoteTrying, onRemoteAnswered, onIncomingCall,
 * onRemoteHangUp, onCallFailure) with the session id carried in the call screen's intent. Results
 * are read back from views, from the SDK returned by sdk(), from the SIP trace kept in SharedData
 * and from the recent-call database. Main-looper time only moves when a test idles or calls
 * idleFor, so timers, statistics and recordings advance exactly as far as each test allows.
 */
package com.talvaFen.view;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.row;
import static com.talvaFen.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.ToneGenerator;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.portsip.PortSipEnumDefine;
import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Line;
import com.talvaFen.util.SharedData;
import com.talvaFen.util.TimeTracker;
import com.talvaFen.view.activity.PrefRecordListActivity;
import com.talvaFen.view.activity.TabbarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * Rebuilt before every test, and all dialing and call buttons are pressed on this screen.
     */
    private ActivityController<TabbarActivity> tabs;
    private MyApplication app;

    @Before
    public void setUp() {
        tabs = TestSupport.loggedInTabs();
        app = MyApplication.getInstance();
        // Stopping it first keeps a timer left running by an earlier test from adding to this
        // test's call time, which the checks on the timer text and the logged duration depend on.
        TimeTracker.getInstance().stopTimer();   // the call timer is one per process
    }

    /**
     * Casts to TextView, so an id whose view is not a TextView throws ClassCastException instead
     * of returning text.
     */
    private String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper, so the checks that
     * follow see its effect.
     */
    private void click(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
        idle();
    }

    /** The resource of the picture above a call button's word. */
    private int icon(ActivityController<?> screen, int id) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the top picture; getCreatedFromResId lets the tests compare it with a mipmap id.
        return shadowOf(((TextView) screen.get().findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private void dial(String keys) {
        for (char key : keys.toCharArray()) {
            // Indexed by digit value: key - '0' maps '2' to 2 and so button2; any character other
            // than a digit, '*' or '#' gives an index outside 0..9 and throws.
            int[] digits = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                    R.id.button6, R.id.button7, R.id.button8, R.id.button9};
            int id = key == '*' ? R.id.buttonstar : key == '#' ? R.id.buttonpound : digits[key - '0'];
            // The lookup is confined to the dial keyboard, and no idle follows, so work posted by
            // these presses waits for the next idle.
            tabs.get().findViewById(R.id.dialkeyboard).findViewById(id).performClick();
        }
    }

    @Test
    public void anAnsweredAudioCallIsControlledAndLoggedWithItsDuration() {
        dial("201");
        assertEquals("201", text(tabs, R.id.phonedialpad));
        click(tabs, R.id.btn_audio_call);
        ActivityController<CallActivity> call = follow(tabs.get(), CallActivity.class);
        // -1 is returned only if the intent lacks the extra.
        long session = call.getIntent().getLongExtra("sessionID", -1);
        assertEquals("201", text(call, R.id.tv_calle_name_before_call));

        // Before answer the timer view shows the progress text instead of a time.
        app.onRemoteTrying(session);
        assertEquals("Calling...", text(call, R.id.tv_timer));
        app.onRemoteRinging(session);
        assertEquals("Ringing...", text(call, R.id.tv_timer));
        click(call, R.id.call_hold_button);   // not connected: nothing is held
        // The trace is read back from SharedData each time, so it holds every SIP message up to
        // now.
        String trace = new SharedData(app).getSipmessage();
        // No sendonly offer means no hold was signalled before the call connected.
        assertFalse(trace.contains("a=sendonly"));

        // false is the video flag, as answeredAndEnded passes it.
        app.onRemoteAnswered(session, false);
        assertEquals(View.VISIBLE, call.get().findViewById(R.id.call_ConnectedView).getVisibility());
        // ticks are chained 1 s apart on display frames, so three take a little over 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Three ticks fit in 3100 ms; a fourth would need another second.
        assertEquals("00:00:03", text(call, R.id.tv_timer));
        call.pause();
        // A second screen built from the same intent must show the connected controls on its own,
        // so the state comes from the call and not from the first screen instance.
        ActivityController<CallActivity> again = Robolectric.buildActivity(CallActivity.class, call.getIntent()).setup();   // opened again from the tabs
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.call_ConnectedView).getVisibility());
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.button_group).getVisibility());
        // The extra screen is closed and the first resumed, so the remaining steps run on the
        // original screen.
        again.pause().stop().destroy();
        call.resume();

        click(call, R.id.call_mute_button);
        assertTrue(sdk().isMuted(session));
        // Mute leaves the hold icon untouched; the icon shows ic_call_hold while the call is not
        // held and ic_call_unhold while it is.
        assertEquals(R.mipmap.ic_call_hold, icon(call, R.id.call_hold_button));
        click(call, R.id.call_hold_button);
        assertEquals(R.mipmap.ic_call_unhold, icon(call, R.id.call_hold_button));
        click(call, R.id.call_hold_button);
        assertEquals(R.mipmap.ic_call_hold, icon(call, R.id.call_hold_button));
        trace = new SharedData(app).getSipmessage();
        // Hold then resume must reach the trace in that order: a sendonly offer first, a sendrecv
        // one after it.
        assertTrue(trace.contains("a=sendonly") && trace.indexOf("a=sendrecv") > trace.indexOf("a=sendonly"));
        assertEquals(R.mipmap.ic_speaker, icon(call, R.id.call_loudSpeaker_button));
        click(call, R.id.call_loudSpeaker_button);
        // One press routes audio to the loudspeaker and swaps the icon to its off form.
        assertEquals(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE, sdk().getAudioDevice());
        assertEquals(R.mipmap.ic_speaker_off, icon(call, R.id.call_loudSpeaker_button));

        click(call, R.id.call_pad_button);
        for (int key : new int[]{R.id.button1, R.id.buttonstar, R.id.buttonpound}) {
            // The call screen has its own dial keyboard with the same button ids, so the search
            // starts from that keyboard.
            call.get().findViewById(R.id.dialkeyboard).findViewById(key).performClick();
        }
        // The SDK recorded the digits in press order.
        assertEquals("1*#", sdk().getDtmfSent(session));
        // No SIP INFO request appears, so the digits were not sent as signalling messages.
        assertFalse(new SharedData(app).getSipmessage().contains("INFO sip:"));   // RFC 2833, in the media

        // German formatting writes decimals with a comma, which the pattern below rejects, so the
        // data figures must not follow the default locale; the default is reset before asserting
        // so later code runs with US formatting.
        Locale.setDefault(Locale.GERMANY);   // a comma before the decimals
        click(call, R.id.btn_get_call_info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Locale.setDefault(Locale.US);
        assertEquals("200/200", text(call, R.id.total_packet_data));
        // Only digits and dots are allowed on each side of the slash, for example 1.25/0.80KBps.
        assertTrue(text(call, R.id.total_data).matches("[0-9.]+/[0-9.]+KBps"));
        assertEquals("Very good", text(call, R.id.signal_strength));

        // Each of the five extra buttons must lie fully on screen, since its visible rectangle is
        // as wide as the view, and its label must fit on one line.
        click(call, R.id.btn_more);
        for (int button : new int[]{R.id.call_contact_button, R.id.call_transfer_button, R.id.call_video_button,
                R.id.call_conference_button, R.id.call_record_button}) {
            View more = call.get().findViewById(button);
            Rect shown = new Rect();
            assertTrue(more.getGlobalVisibleRect(shown) && shown.width() == more.getWidth() && ((TextView) more).getLineCount() == 1);
        }
        click(call, R.id.call_record_button);
        // Starting recording shows the recording banner.
        assertEquals(View.VISIBLE, call.get().findViewById(R.id.rec_view).getVisibility());

        // With 3.1 s of ticks, 1 s for the statistics and this 1 s, the call lasts about 5.1 s,
        // which the recents row shows as 0:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(call, R.id.btn_call_end);
        assertTrue(call.get().isFinishing());

        // This test places one call, so the first entry is that call.
        CallData log = RecentIMDBController.getInstance().getAllParentCallLog().get(0);
        assertEquals("Answered", log.getCallStatus());
        assertTrue(log.isHasRecording());
        // A WAV header alone is 44 bytes, so a longer file holds recorded audio after the header.
        assertTrue(new File(log.getRecordingFilePath()).length() > 44);
        assertTrue(log.getRecordingFilePath().endsWith(".wav"));

        // Bottom-navigation position 1 opens the recents list checked below.
        tabs.pause().resume();
        ((AHBottomNavigation) tabs.get().findViewById(R.id.bottom_navigation)).getViewAtPosition(1).performClick();
        RecyclerView recents = tabs.get().findViewById(R.id.listView);
        View row = row(recents, 0);
        assertEquals("201", ((TextView) row.findViewById(R.id.calleeID)).getText().toString());
        assertEquals("Answered", ((TextView) row.findViewById(R.id.callEventText)).getText().toString());
        // The date view of this row shows the 5.1 s call as 0:05.
        assertEquals("0:05", ((TextView) row.findViewById(R.id.dateText)).getText().toString());
    }

    /** Calls the number with the given button; the other side answers and hangs up a second later. */
    private CallData answeredAndEnded(String number, int button, boolean video) {
        ((EditText) tabs.get().findViewById(R.id.phonedialpad)).setText(number);
        // The number is set directly instead of dialed, so no key tones are played.
        click(tabs, button);
        ActivityController<CallActivity> call = follow(tabs.get(), CallActivity.class);
        // The video flag tells the app whether the answered call carries video.
        app.onRemoteAnswered(call.getIntent().getLongExtra("sessionID", -1), video);
        // One second of connected time gives a recording something to hold before the call ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(call, R.id.btn_call_end);
        return RecentIMDBController.getInstance().getAllParentCallLog().get(0);
    }

    @Test
    public void automaticRecordingRecordsTheAnsweredCallsOfTheKindSwitchedOn() {
        // The preference screen must be set up before its switch can be pressed.
        ActivityController<PrefRecordListActivity> recording = Robolectric.buildActivity(PrefRecordListActivity.class).setup();
        // Only the audio-call switch is turned on, so the audio call below is recorded and the
        // video call is not.
        click(recording, R.id.switch_automatically_record_audio_calls);
        CallData audio = answeredAndEnded("201", R.id.btn_audio_call, false);
        assertTrue(audio.isHasRecording());
        assertTrue(new File(audio.getRecordingFilePath()).length() > 44);
        assertFalse(answeredAndEnded("202", R.id.btn_video_call, true).isHasRecording());
    }

    @Test
    public void anEmptyFieldRecallsTheLastNumberForTheNextVideoCall() {
        dial("3*4#");
        List<Integer> tones = new ArrayList<>();
        // The shadow keeps every tone played; the dial presses are the only tones this test plays.
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        // Each key plays its DTMF tone in press order, with '*' mapped to TONE_DTMF_S and '#' to
        // TONE_DTMF_P.
        assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_4,
                ToneGenerator.TONE_DTMF_P), tones);
        // With a number in the field the first press places a call and empties the field.
        click(tabs, R.id.btn_video_call);
        // Taking this call's start off the shadow's queue of started activities leaves only the
        // later call there.
        shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals("", text(tabs, R.id.phonedialpad));

        // With the field empty a press puts the last number back and places no call; a second
        // press then calls it.
        click(tabs, R.id.btn_video_call);
        assertEquals("3*4#", text(tabs, R.id.phonedialpad));
        click(tabs, R.id.btn_video_call);
        ActivityController<CallActivity> call = follow(tabs.get(), CallActivity.class);
        Line line = app.findLineBySessionId(call.getIntent().getLongExtra("sessionID", -1));
        // The line started by the video button has video on and keeps the recalled number, '*' and
        // '#' included.
        assertTrue(line.getVideoState());
        assertEquals("3*4#", line.getRemote());
    }

    @Test
    public void anIncomingCallRejectedIsLoggedMissedAndOneAcceptedConnects() {
        // The SDK hands out a session id for the incoming call, and the app is told of it with
        // that same id.
        long first = sdk().takeIncomingCall("carol", false);
        app.onIncomingCall(first, "carol", false);
        // No activity starts this screen; the incoming call opens it.
        ActivityController<CallActivity> ringing = follow(null, CallActivity.class);
        assertEquals(View.VISIBLE, ringing.get().findViewById(R.id.incomingView).getVisibility());
        click(ringing, R.id.btn_call_Reject);
        assertTrue(ringing.get().isFinishing());
        // A rejected incoming call is logged as a missed call that is not outgoing and counts as
        // one unread entry.
        CallData missed = RecentIMDBController.getInstance().getAllMissedParentCallLog().get(0);
        assertEquals("carol", missed.getCalleeID());
        assertFalse(missed.isOutgoing());
        assertEquals(1, RecentIMDBController.getInstance().getUnreadCallHistory());

        long second = sdk().takeIncomingCall("dave", true);
        app.onIncomingCall(second, "dave", true);
        ActivityController<CallActivity> accepted = follow(null, CallActivity.class);
        click(accepted, R.id.btn_call_Accept);
        // Accepting connects the line, swaps the incoming controls for the connected ones and
        // enables the video button, since this call offered video.
        assertTrue(app.findLineBySessionId(second).isConnected());
        assertEquals(View.VISIBLE, accepted.get().findViewById(R.id.call_ConnectedView).getVisibility());
        assertEquals(View.GONE, accepted.get().findViewById(R.id.incomingView).getVisibility());
        assertTrue(accepted.get().findViewById(R.id.call_video_button).isEnabled());
        click(accepted, R.id.call_mute_button);
        // Switching video off and on again must leave the earlier mute in place.
        click(accepted, R.id.call_video_button);   // video off
        click(accepted, R.id.call_video_button);   // and on again
        assertTrue(sdk().isMuted(second));
    }

    @Test
    public void linesAreTakenUntilAllEightAreBusyAndFreedWhenACallEnds() {
        // Nine calls arrive for eight lines, so the last has no line left.
        long[] sessions = new long[9];
        for (int i = 0; i < 9; i++) {
            sessions[i] = sdk().takeIncomingCall("caller" + i, false);
            app.onIncomingCall(sessions[i], "caller" + i, false);
        }
        // The ninth call gets no line and is answered with 486 Busy Here, which shows in the
        // trace.
        assertEquals(null, app.findLineBySessionId(sessions[8]));
        assertTrue(new SharedData(app).getSipmessage().contains("SIP/2.0 486 Busy Here"));

        // Hanging up removes the call's line, so a new outgoing call can take it.
        app.onRemoteHangUp(sessions[0]);
        assertEquals(null, app.findLineBySessionId(sessions[0]));
        long next = app.makeCall("erin", false);
        assertEquals("erin", app.findLineBySessionId(next).getRemote());
        // A 486 failure on an outgoing call is logged as Cancelled under the called number.
        app.onCallFailure(next, "Busy Here", 486);
        assertEquals("Cancelled", RecentIMDBController.getInstance().getAllSearchParentCallLog("erin").get(0).getCallStatus());
    }
}
