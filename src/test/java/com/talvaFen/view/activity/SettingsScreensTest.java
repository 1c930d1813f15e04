/*
 * Tests of the settings screens reached from a logged-in tab bar's Settings tab. Helpers open a
 * screen, follow the ItemPickerActivity it starts, tap a choice by its label and deliver the
 * picker's result back. Choices are checked where they land: the SDK test double from sdk(),
 * SharedData, files on external storage, and the recording cleanup job. Further tests cover the
 * SIP trace screen with logging on and off, and logout including the next launch.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.row;
import static com.talvaFen.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.manager.SipManager;
import com.talvaFen.service.BatchRemoveService;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.BatchScheduler;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.CallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private ActivityController<TabbarActivity> tabs;
    private MyApplication app;

    @Before
    public void setUp() {
        tabs = TestSupport.loggedInTabs();
        app = MyApplication.getInstance();
    }

    /** Presses a button of the Settings tab and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> settings(int button, Class<T> screen) {
        ((AHBottomNavigation) tabs.get().findViewById(R.id.bottom_navigation)).getViewAtPosition(3).performClick();
        tabs.get().findViewById(button).performClick();
        return follow(tabs.get(), screen);
    }

    /** Opens the picker the screen started, taps the choice and hands its result back. */
    private ActivityController<ItemPickerActivity> pick(Activity from, String choice) {
        ActivityController<ItemPickerActivity> picker = follow(from, ItemPickerActivity.class);
        tap(picker, choice);
        return picker;
    }

    /**
     * The picker's choices come from its "data" string-list extra, so a label's index there is its
     * list position. A label not in the list would give -1.
     */
    private void tap(ActivityController<ItemPickerActivity> picker, String choice) {
        ListView list = picker.get().findViewById(R.id.transport_list_view);
        int position = picker.getIntent().getStringArrayListExtra("data").indexOf(choice);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A result is only delivered once the picker is finishing. It goes back against the picker's
     * own intent, with the code and data it set.
     */
    private void deliver(Activity to, ActivityController<ItemPickerActivity> picker) {
        assertTrue(picker.get().isFinishing());
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
    }

    @Test
    public void preferencesReachTheSdkAndPickersReturnTheirChoice() {
        ActivityController<PreferenceActivity> preferences = settings(R.id.btn_preferneces, PreferenceActivity.class);
        PreferenceActivity screen = preferences.get();
        // Each click turns its switch on, and the change reaches the SDK at once.
        screen.findViewById(R.id.switch_voice_activity_detection).performClick();
        screen.findViewById(R.id.switch_disturbed).performClick();
        assertTrue(sdk().isVadEnabled() && sdk().isDoNotDisturb());

        screen.findViewById(R.id.btnVideoResoultion).performClick();
        // "720p <1280 * 720>" sets the SDK's video width to 1280 and is saved by its label.
        deliver(screen, pick(screen, "720p <1280 * 720>"));
        assertEquals(1280, sdk().getVideoWidth());
        assertEquals("720p <1280 * 720>", new SharedData(app).getVideoResolution());

        screen.findViewById(R.id.btnForwardIncomingCalls).performClick();
        // "Forward all" without a destination keeps the picker open. "Forward when no answer"
        // reveals the delay field. After "400" is typed, "Forward all" finishes the picker.
        ActivityController<ItemPickerActivity> forward = pick(screen, "Forward all");
        assertFalse(forward.get().isFinishing());   // no destination yet
        tap(forward, "Forward when no answer");
        assertFalse(forward.get().isFinishing());
        assertEquals(View.VISIBLE, forward.get().findViewById(R.id.callforwardafter).getVisibility());
        ((EditText) forward.get().findViewById(R.id.tvDestinationNumber)).setText("400");
        tap(forward, "Forward all");
        deliver(screen, forward);
        assertEquals("400", sdk().getForwardTo());
        assertEquals("Forward all", new SharedData(app).getCallForwardMode());

        screen.findViewById(R.id.btnDTMF).performClick();
        deliver(screen, pick(screen, "SIP INFO"));
        // With DTMF set to SIP INFO, pressing 5 on the in-call keypad sends an INFO request to 201
        // carrying "Signal=5".
        SipManager.getInstance().makeCall("201", false, tabs.get());
        ActivityController<CallActivity> call = follow(tabs.get(), CallActivity.class);
        // The session id comes from the call screen's intent. A missing extra would give -1.
        app.onRemoteAnswered(call.getIntent().getLongExtra("sessionID", -1), false);
        call.get().findViewById(R.id.call_pad_button).performClick();
        call.get().findViewById(R.id.dialkeyboard).findViewById(R.id.button5).performClick();
        String trace = new SharedData(app).getSipmessage();
        assertTrue(trace.contains("INFO sip:201@pbx.test") && trace.contains("Signal=5"));
    }

    @Test
    public void aCodecTurnedOffIsSavedAndLeavesTheSdksList() {
        ActivityController<CodecActivity> codecs = settings(R.id.btn_codecs, CodecActivity.class);
        // Switching Opus on adds 105 both to the saved list and to the SDK's audio codecs. The
        // next click removes it from both.
        codecs.get().findViewById(R.id.switch_opus).performClick();
        assertTrue(new SharedData(app).getAudiocodecList().contains("105"));
        assertTrue(sdk().getAudioCodecs().contains(105));
        codecs.get().findViewById(R.id.switch_opus).performClick();
        assertFalse(new SharedData(app).getAudiocodecList().contains("105"));
        assertFalse(sdk().getAudioCodecs().contains(105));
        // After the VP8 switch the SDK keeps 120 as its only video codec.
        codecs.get().findViewById(R.id.switch_vp8).performClick();
        assertEquals(Arrays.asList(120), sdk().getVideoCodecs());
    }

    /**
     * Writes a 64-byte file under callerip/audio on external storage and logs an answered call
     * with that recording, dated daysAgo days back. The 24L makes the product long: 400 days is
     * 34,560,000,000 ms, beyond int range.
     */
    private CallData recorded(String callee, int daysAgo, boolean video) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "callerip/audio/" + callee + ".wav");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[64]);
        CallData call = new CallData();
        call.setCalleeID(callee);
        call.setCallStatus("Answered");
        Date at = new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        call.setStart(at);
        call.setEnd(at);
        call.setUpdatedAt(at);
        call.setHasRecording(true);
        call.setRecordingFilePath(file.getPath());
        call.setRecordIsVideo(video);
        RecentIMDBController.getInstance().addOrUpdateCallLog(call);
        return call;
    }

    @Test
    public void recordingsOlderThanTheChosenAgeAreRemovedByTheJobAndTheRestListedAndPlayed() throws IOException {
        // The cleanup job must already be scheduled by login for this test to be meaningful.
        assertTrue(BatchScheduler.isJobServiceOn(app));
        CallData old = recorded("201", 10, false);
        CallData recent = recorded("202", 2, false);
        CallData kept = recorded("203", 400, true);
        ActivityController<PreferenceActivity> preferences = settings(R.id.btn_preferneces, PreferenceActivity.class);
        preferences.get().findViewById(R.id.btn_record_view).performClick();
        ActivityController<PrefRecordListActivity> recording = follow(preferences.get(), PrefRecordListActivity.class);
        recording.get().findViewById(R.id.audio_delete_after).performClick();
        // Audio is kept for one week and video forever. So the 10-day audio file is removed, while
        // the 2-day audio and the 400-day video remain.
        deliver(recording.get(), pick(recording.get(), "1 Week"));
        assertEquals("1 Week", new SharedData(app).getAudio_delete_after());
        recording.get().findViewById(R.id.video_delete_after).performClick();
        deliver(recording.get(), pick(recording.get(), "Keep forever"));

        // The job is started directly with no parameters and runs the cleanup once.
        Robolectric.setupService(BatchRemoveService.class).onStartJob(null);
        assertFalse(new File(old.getRecordingFilePath()).exists());
        assertTrue(new File(recent.getRecordingFilePath()).exists());
        assertTrue(new File(kept.getRecordingFilePath()).exists());
        // Of three recorded calls, two logs still have a recording.
        assertEquals(2, RecentIMDBController.getInstance().getAllRecordedParentCallLog().size());

        recording.get().findViewById(R.id.recorded_audio_files).performClick();
        ActivityController<RecordListActivity> list = follow(recording.get(), RecordListActivity.class);
        RecyclerView files = list.get().findViewById(R.id.recordList);
        // Only "202.wav" is listed: 201 was removed and 203 is video.
        assertEquals(1, files.getAdapter().getItemCount());
        TextView name = row(files, 0).findViewById(R.id.file_name);
        assertEquals("202.wav", name.getText().toString());
        name.performClick();
        Intent play = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("audio/*", play.getType());
        assertEquals("com.talvaFen.fileprovider", play.getData().getAuthority());
    }

    @Test
    public void theTraceShowsWhatWasSentWhileLoggingIsOnAndClears() {
        ActivityController<SIPtraceActivity> trace = settings(R.id.btn_siptraces, SIPtraceActivity.class);
        TextView text = trace.get().findViewById(R.id.tv_sip_trace);
        // The REGISTER from login at the default port 5060 is already in the trace when the screen
        // opens.
        assertTrue(text.getText().toString().contains("REGISTER sip:pbx.test:5060 SIP/2.0"));
        trace.get().findViewById(R.id.clear).performClick();
        assertEquals("", text.getText().toString());
        assertEquals("", new SharedData(app).getSipmessage());

        // While logging is off, a sent MESSAGE is not recorded, even after a refresh.
        tabs.get().findViewById(R.id.switch_logging).performClick();   // logging off
        sdk().sendOutOfDialogMessage("bob", "text", "plain", false, "hi".getBytes(), 2);
        trace.get().findViewById(R.id.refresh).performClick();
        assertEquals("", new SharedData(app).getSipmessage());
        tabs.get().findViewById(R.id.switch_logging).performClick();   // and on again
        sdk().sendOutOfDialogMessage("bob", "text", "plain", false, "hi".getBytes(), 2);
        // Pausing and resuming reloads the trace, which now starts with the MESSAGE sent while
        // logging was on.
        trace.pause().resume();
        assertTrue(text.getText().toString().trim().startsWith("MESSAGE sip:bob@pbx.test"));
    }

    @Test
    public void logoutOpensTheLoginScreenAndSoDoesTheNextStart() {
        ActivityController<AccountActivity> account = settings(R.id.btn_account, AccountActivity.class);
        // The account screen's content root shows the account as child 0, and child 2 is the
        // logout button.
        ViewGroup form = (ViewGroup) ((ViewGroup) account.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("alice@pbx.test:5060", ((TextView) form.getChildAt(0)).getText().toString());
        ((Button) form.getChildAt(2)).performClick();
        idle();
        follow(account.get(), LoginActivity.class);
        assertFalse(new SharedData(app).getLoggedin());
        assertFalse(app.isOnline());
        // A fresh tab bar started after logout moves straight on to the login screen.
        follow(Robolectric.buildActivity(TabbarActivity.class).setup().get(), LoginActivity.class);
    }
}
