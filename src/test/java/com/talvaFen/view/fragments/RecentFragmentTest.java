/*
 * Robolectric tests of the recents tab and of the details screen for one call group. log writes a
 * CallData directly into RecentIMDBController at times counted in minutes from base. recording
 * writes a 2048-byte file under external storage that a call can point to. openRecents pauses and
 * resumes the tabs and switches to tab 1, so the list shows calls logged after the tabs were
 * built. The tests cover segments, search, redial, the details link and delete-all; then playback,
 * viewing, mailing, sharing and deleting recordings, plus regrouping after calls are removed; then
 * rebinding of rows that are playing or ticked.
 */
package com.talvaFen.view.fragments;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.row;
import static com.talvaFen.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.view.CallActivity;
import com.talvaFen.view.activity.RecentDetailsActivity;
import com.talvaFen.view.activity.TabbarActivity;
import com.talvaFen.view.helper.DateTimeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60_000;
    /**
     * One hour before the test instance is created, so every minute used here (0 to 40) falls in
     * the past. JUnit builds a new instance for each test, so base is fixed per test.
     */
    private final long base = System.currentTimeMillis() - 60 * MINUTE;
    private RecentIMDBController db;
    private ActivityController<TabbarActivity> tabs;

    @Before
    public void setUp() {
        tabs = TestSupport.loggedInTabs();
        db = RecentIMDBController.getInstance();
    }

    /**
     * name includes the audio/ or video/ subfolder, and mkdirs creates it. The file is 2048 zero
     * bytes; only its size is checked, when it is read back through the content resolver.
     */
    private File recording(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "callerip/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /** A call as MyApplication logs it: five seconds long, ended the given minutes after base. */
    private void log(String callee, String status, int minute, File recording, boolean video) {
        // Only "Missed" counts as incoming; any other status is outgoing. minute * MINUTE is long
        // arithmetic. For example, minute 3 gives start base+175000 and end base+180000, and
        // updatedAt equals end.
        CallData data = new CallData();
        data.setCalleeID(callee);
        data.setCallStatus(status);
        data.setOutgoing(!status.equals("Missed"));
        data.setVideoCall(video);
        data.setStart(new Date(base + minute * MINUTE - 5000));
        data.setEnd(new Date(base + minute * MINUTE));
        data.setUpdatedAt(new Date(base + minute * MINUTE));
        // A call counts as recorded only when a file is passed in, and the video flag also sets
        // the recording's kind.
        if (recording != null) {
            data.setHasRecording(true);
            data.setRecordingFilePath(recording.getPath());
            data.setVideoRecording(video);
        }
        db.addOrUpdateCallLog(data);
    }

    private RecyclerView openRecents() {
        tabs.pause().resume();
        ((AHBottomNavigation) tabs.get().findViewById(R.id.bottom_navigation)).getViewAtPosition(1).performClick();
        idle();
        return tabs.get().findViewById(R.id.listView);
    }

    /**
     * Judging by the assertions, position 0 shows all calls, 1 shows missed calls and 2 shows
     * recorded calls.
     */
    private void segment(int position) {
        ((ViewGroup) tabs.get().findViewById(R.id.segmentedButtonGroup)).getChildAt(position).performClick();
    }

    @Test
    public void segmentsAndSearchNarrowTheLogARowRedialsAndDeleteAllEmptiesIt() throws IOException {
        File recorded = recording("audio/a.wav");
        File again = recording("audio/b.wav");
        // Both 201 calls end at the same minute and form a single row. Together with 301 and 202
        // this gives three rows, with the newest, 202 at minute 3, on top.
        log("201", "Answered", 1, recorded, false);
        log("201", "Answered", 1, again, false);   // joins the call above as its group's child
        log("301", "Missed", 2, null, false);
        log("202", "Answered", 3, null, true);
        RecyclerView list = openRecents();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("202", text(row(list, 0), R.id.calleeID));
        // 202 was logged as a video call.
        assertEquals("Video", text(row(list, 0), R.id.callTypeText));

        segment(1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("301", text(row(list, 0), R.id.calleeID));
        segment(2);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("201", text(row(list, 0), R.id.calleeID));
        segment(0);
        // Row 2 is the recorded 201 group.
        assertTrue(((ImageView) row(list, 2).findViewById(R.id.callRecordingIcon)).getDrawable() != null);
        // Rows 1 and 2 (the missed call and the recorded group) are rebound with row 0's plain
        // call. Their recording icon and red text must not carry over.
        for (int used : new int[]{1, 2}) {   // the missed and the recorded call's rows, bound again for 202 as a scroll does
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(used);
            ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 0);
            assertEquals(null, ((ImageView) holder.itemView.findViewById(R.id.callRecordingIcon)).getDrawable());
            assertFalse(((TextView) holder.itemView.findViewById(R.id.calleeID)).getCurrentTextColor() == Color.RED);
        }
        segment(2);

        SearchView search = tabs.get().findViewById(R.id.searchView);
        // The search runs inside the current segment. 202 is not recorded, so segment 2 finds
        // nothing. Clearing and collapsing the search restores the one recorded row, and under
        // "all" 202 is found.
        search.setQuery("202", false);
        assertEquals(0, list.getAdapter().getItemCount());
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(1, list.getAdapter().getItemCount());
        segment(0);
        search.setQuery("202", false);
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping the row redials. The new line must be a video call because 202's call was.
        row(list, 0).performClick();
        idle();
        ActivityController<CallActivity> call = follow(tabs.get(), CallActivity.class);
        assertTrue(MyApplication.getInstance().findLineBySessionId(call.getIntent().getLongExtra("sessionID", -1)).getVideoState());
        // The details icon passes the group's UUID under the extra "UUID".
        row(list, 0).findViewById(R.id.detailsIcon).performClick();
        assertEquals(db.getAllSearchParentCallLog("202").get(0).getUuid(),
                shadowOf(tabs.get()).getNextStartedActivity().getStringExtra("UUID"));

        tabs.get().findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves the list untouched. Confirming empties the list and
        // the database and deletes both recording files.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        tabs.get().findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, db.getAllParentCallLog().size());
        assertFalse(recorded.exists() || again.exists());
    }

    @Test
    public void detailsPlayMailAndDeleteRecordingsAndARemovedMainHandsItsGroupToTheNewestCall() throws IOException {
        File audio = recording("audio/c1.wav");
        File video = recording("video/c2.avi");
        // The audio file is given a 5000 ms duration with no preparation delay, so the player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Five 201 calls at minutes 0 to 40 form a single group. On the details screen, row 0 is
        // minute 40, row 2 the video call at 20, row 3 the audio call at 10 and row 4 minute 0.
        log("201", "Answered", 0, null, false);
        log("201", "Answered", 10, audio, false);
        log("201", "Answered", 20, video, true);
        log("201", "Answered", 30, null, false);
        log("201", "Answered", 40, null, false);
        RecyclerView list = openRecents();
        assertEquals("(5 Answered)", text(row(list, 0), R.id.callEventText));
        row(list, 0).findViewById(R.id.detailsIcon).performClick();
        ActivityController<RecentDetailsActivity> details = follow(tabs.get(), RecentDetailsActivity.class);
        RecyclerView calls = details.get().findViewById(R.id.childListView);
        assertEquals("201", text(details.get().getWindow().getDecorView(), R.id.mainCalleeID));
        assertEquals(5, calls.getAdapter().getItemCount());   // newest first, the group's first call last
        assertEquals(DateTimeHelper.getDetailsTime(new Date(base + 40 * MINUTE)), text(row(calls, 0), R.id.logUpdateTime));
        // Each logged call lasts five seconds.
        assertEquals("0:05", text(row(calls, 0), R.id.logCallDuration));

        row(calls, 3).findViewById(R.id.mediaPlayPauseIcon).performClick();
        String group = db.getAllParentCallLog().get(0).getUuid();
        // Child 3 from the database must be the same audio call as row 3, so the stored children
        // follow the screen's order. The play state lives on that CallData.
        assertTrue(db.getAllChildCallLog(group).get(3).isMediaPlaying());
        row(calls, 3).findViewById(R.id.mediaPlayPauseIcon).performClick();
        assertFalse(db.getAllChildCallLog(group).get(3).isMediaPlaying());

        // The video call is not played in the row. It opens an external viewer through the app's
        // file provider.
        row(calls, 2).findViewById(R.id.mediaPlayPauseIcon).performClick();
        Intent view = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("com.talvaFen.fileprovider", view.getData().getAuthority());

        // The action sheet is opened again before each action: mail, share and delete.
        row(calls, 3).findViewById(R.id.mediaDetailsIcon).performClick();
        idle();
        sheet(details).findViewById(R.id.buttonEmail).performClick();
        Intent chooser = shadowOf(details.get()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.talvaFen.fileprovider", mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(calls, 3).findViewById(R.id.mediaDetailsIcon).performClick();
        idle();
        sheet(details).findViewById(R.id.buttonAirDrop).performClick();
        Intent share = shadowOf(details.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must resolve through the provider to the same 2048-byte file.
        assertEquals(2048, details.get().getContentResolver().openFileDescriptor(shared, "r").getStatSize());
        row(calls, 3).findViewById(R.id.mediaDetailsIcon).performClick();
        idle();
        sheet(details).findViewById(R.id.buttonDelete).performClick();
        assertFalse(audio.exists());
        // Deleting the recording removes the file and hides the row's media area.
        assertEquals(View.GONE, row(calls, 3).findViewById(R.id.logMediaLayout).getVisibility());
        assertTrue(db.getAllRecordedParentCallLog().size() == 1);   // the video call still has its file

        // The first press enters edit mode and the second deletes the ticked rows, here minutes 40
        // and 30, which leaves 3 calls.
        details.get().findViewById(R.id.edit).performClick();
        row(calls, 0).findViewById(R.id.checkBox).performClick();
        row(calls, 1).findViewById(R.id.checkBox).performClick();
        details.get().findViewById(R.id.edit).performClick();
        assertEquals(3, calls.getAdapter().getItemCount());
        assertEquals(3, db.getAllParentCallLog().get(0).getChildCount());

        details.get().findViewById(R.id.edit).performClick();
        // Row 2 is now minute 0, the group's main call. Removing it must make the newest call left
        // (minute 20) the main one, dated base+20 min, with 2 children whose parentID is its UUID.
        row(calls, 2).findViewById(R.id.checkBox).performClick();
        details.get().findViewById(R.id.edit).performClick();
        CallData main = db.getAllParentCallLog().get(0);
        assertEquals(new Date(base + 20 * MINUTE), main.getUpdatedAt());
        assertEquals(2, main.getChildCount());
        assertEquals(main.getUuid(), db.getAllChildCallLog(main.getUuid()).get(0).getParentID());
        assertEquals(2, calls.getAdapter().getItemCount());
        // The details screen is torn down so that its player and timers end with the test.
        details.pause().stop().destroy();
    }

    @Test
    public void detailRowsBoundAgainShowTheirOwnCallAndADeletedPlayingCallStops() throws Exception {
        File first = recording("audio/d1.wav");
        File second = recording("audio/d2.wav");
        for (File file : new File[]{first, second}) {
            // Each file gets a 5000 ms duration for both the player and the metadata retriever.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        // On the details screen, row 0 is the call at minute 20 (second), row 1 the call at minute
        // 10 (first) and row 2 minute 0.
        log("201", "Answered", 0, null, false);
        log("201", "Answered", 10, first, false);
        log("201", "Answered", 20, second, false);
        row(openRecents(), 0).findViewById(R.id.detailsIcon).performClick();
        ActivityController<RecentDetailsActivity> details = follow(tabs.get(), RecentDetailsActivity.class);
        RecyclerView calls = details.get().findViewById(R.id.childListView);
        // A one-element array lets the lambda keep the most recently created player.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);

        row(calls, 0).findViewById(R.id.mediaPlayPauseIcon).performClick();
        // Two seconds of looper time advance the shadow player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1200);   // the seek bar's timer ticks on a thread of its own
        idle();
        row(calls, 0);
        ((RecyclerView.Adapter) calls.getAdapter()).bindViewHolder(calls.findViewHolderForAdapterPosition(0), 1);   // as a scroll does
        idle();
        // After row 0's holder is rebound with another call, the playing player must still be at
        // 2000 ms or beyond, neither reset nor stopped.
        assertTrue(player[0].getCurrentPosition() >= 2000);

        details.get().findViewById(R.id.edit).performClick();
        row(calls, 0).findViewById(R.id.checkBox).performClick();
        RecyclerView.ViewHolder ticked = calls.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) calls.getAdapter()).bindViewHolder(ticked, 1);
        // The tick belongs to the call, not to the view. Bound to the unticked call at position 1,
        // the same holder must show an empty checkbox.
        assertFalse(((CheckBox) ticked.itemView.findViewById(R.id.checkBox)).isChecked());

        // Finishing edit mode deletes the playing call. Two calls remain, and its player must
        // reach END, the state ShadowMediaPlayer enters on release().
        details.get().findViewById(R.id.edit).performClick();
        assertEquals(2, calls.getAdapter().getItemCount());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        details.pause().stop().destroy();
    }

    /**
     * Returns the view of the bottom sheet that is currently added. It fails the test with
     * AssertionError when no sheet is open.
     */
    private View sheet(ActivityController<RecentDetailsActivity> details) {
        for (android.support.v4.app.Fragment fragment : details.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallLogDetailsBottomSheetFragment && fragment.isAdded()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no action sheet");
    }
}
