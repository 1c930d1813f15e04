/*
 * Shows one main call log and its child logs as a single list, whose rows can play audio, open
 * video, share or delete a recording, or be selected for deletion. Every row is a database object,
 * so each flag change runs inside a `realm` transaction on the UI thread. `playerList` and
 * `timerList` run parallel to `logList`, with one slot per row index. The edit button switches
 * select mode on and off, and leaving select mode runs `deleteSelected`. That method may promote
 * the newest child to be the main log, or it may close the screen.
 */
package com.talvaFen.view.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnLogDetailsSheetClickListener;
import com.talvaFen.view.adapters.CallLogDetailsListAdapter;
import com.talvaFen.view.fragments.CallLogDetailsBottomSheetFragment;
import com.talvaFen.view.helper.DateTimeHelper;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RecentDetailsActivity extends AppCompatActivity implements OnLogDetailsSheetClickListener {
    @Bind(R.id.title)
    TextView pageTitle;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.edit)
    ImageView edit;

    @Bind(R.id.mainCalleeID)
    TextView calleeID;
    @Bind(R.id.mainLogDate)
    TextView logDate;
    @Bind(R.id.childListView)
    RecyclerView listView;
    /**
     * Opened in `onCreate` and closed in `onDestroy`; every write below goes through this
     * instance.
     */
    private Realm realm;
    private RecentIMDBController controller;
    /**
     * The main log whose children are listed; `deleteSelected` replaces it when a child is
     * promoted.
     */
    private CallData logData;
    private ArrayList<CallData> logList;
    private CallLogDetailsListAdapter adapter;
    private CallLogDetailsBottomSheetFragment bottomSheetFragment;
    /**
     * When true, rows show checkboxes; turning it off again is what triggers deletion.
     */
    private boolean isSelectMode = false;
    /**
     * Set only when the main log is deleted with no children left, after which its objects are
     * invalid and must not be read or written.
     */
    private boolean mainLogRemoved = false;
    /**
     * Row index remembered between opening the bottom sheet and handling the option chosen on it.
     */
    private int logListPositionInSheet = 0;
    /**
     * Indexed like `logList`; a null slot means that row has no live player or timer.
     */
    ArrayList<MediaPlayer> playerList = null;
    ArrayList<Timer> timerList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `ButterKnife.bind` must run after `setContentView` so that the bound fields exist before
        // the listeners below use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_details);
        ButterKnife.bind(this);

        realm = Realm.getDefaultInstance();
        controller = RecentIMDBController.with(this);

        pageTitle.setText("Call Details");

        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);

        });

        edit.setVisibility(View.VISIBLE);
        // Rebuilding the adapter after each toggle makes every row show or hide its checkbox; if
        // deletion closed the screen, `mainLogRemoved` turns that rebuild into a no-op.
        edit.setOnClickListener(view -> {
            if (isSelectMode) {
                isSelectMode = false;
                edit.setImageResource(R.drawable.edit);
                deleteSelected();
            } else {
                isSelectMode = true;
                edit.setImageResource(R.drawable.dustbin);
            }

            setAdapterForList();
        });

        // The launching intent must carry a "UUID" extra naming the main log.
        logData = controller.getCallLogByID(getIntent().getExtras().getString("UUID"));

        calleeID.setText(logData.getCalleeID());
        logDate.setText(DateTimeHelper.getDetailsDate(logData.getUpdatedAt()));

        // `setChildList` fills `logList` first, because `initMediaTimerList` sizes its slots from
        // it.
        setChildList();
        initMediaTimerList();
    }

    /**
     * The layout manager, animator and divider are set here once; later refreshes only swap the
     * adapter.
     */
    private void setChildList() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));

        setAdapterForList();
    }

    private void setAdapterForList() {
        if (!mainLogRemoved) {
            Log.e("Adapter Watch", "Adapter Called");

            // A fresh query each time, so the rows reflect the database after deletions; the main
            // log is appended, so it is always the last row.
            logList = controller.getAllChildCallLog(logData.getUuid());

            // Add Main Log Data To Child Log List
            logList.add(logData);

            // Select mode is written onto every row: turning it off also clears any leftover
            // selection, so a later deletion cannot remove rows the user can no longer see ticked.
            realm.beginTransaction();

            for (int i = 0; i < logList.size(); i++) {
                if (isSelectMode) {
                    logList.get(i).setSelectable(true);

                } else {
                    logList.get(i).setSelectable(false);
                    logList.get(i).setSelected(false);

                }
            }

            realm.commitTransaction();

            // The adapter reports a row index, an action name and a string value; "CHECKBOX" sends
            // "true" or "false", and "SEEKBAR" sends the position as an integer string.
            adapter = new CallLogDetailsListAdapter(logList, (position, action, value) -> {
                switch (action) {
                    case "CHECKBOX":
                        setLogSelection(position, value);
                        break;
                    case "DETAILS":
                        openActionSheet(position);
                        break;
                    case "AUDIO":
                        setMediaPlayer(position, value);
                        break;
                    case "VIDEO":
                        playVideoFile(position, value);
                        break;
                    case "SEEKBAR":
                        setSeekBarPosition(position, Integer.parseInt(value));
                        break;
                }
            });

            listView.setAdapter(adapter);
        }
    }

    //<editor-fold desc="Log Select And UnSelect Function">
    private void setLogSelection(int position, String value) {
        Log.e("Checkbox", value);
        // Only the exact text "true" selects; any other value clears the selection.
        realm.beginTransaction();
        if (value.contentEquals("true")) {
            logList.get(position).setSelected(true);
        } else {
            logList.get(position).setSelected(false);
        }

        realm.commitTransaction();
    }
    //</editor-fold>

    //<editor-fold desc="Bottom Sheet Actions Function">
    private void openActionSheet(int position) {
        // Kept so that `onSheetClickListener` knows which row the chosen option applies to.
        logListPositionInSheet = position;
        bottomSheetFragment = new CallLogDetailsBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }
    //</editor-fold>

    private void setMediaPlayer(int position, String action) {
        // One transaction covers the whole toggle, and it commits even when preparing the file
        // fails.
        realm.beginTransaction();
        CallData data = logList.get(position);

        // With a live player, the tap toggles it; pausing also calls `stopSeekBarUpdate`, which
        // releases the player and empties its slot, so the next tap builds a new player from the
        // start of the file.
        if (playerList.get(position) != null) {
            if (playerList.get(position).isPlaying()) {
                playerList.get(position).pause();
                data.setMediaPlaying(false);
                stopSeekBarUpdate(position);
            } else {
                playerList.get(position).start();
                data.setMediaPlaying(true);
            }
        } else {
            try {
                // With no player yet, a new one is created, `prepare` loads the recording
                // synchronously, and a once-per-second seek-bar timer is started.
                playerList.set(position, new MediaPlayer());
                playerList.get(position).setDataSource(data.getRecordingFilePath());
                playerList.get(position).prepare();
                playerList.get(position).start();
                data.setMediaPlaying(true);

                // Runs later, outside the enclosing transaction, so it opens its own; it resets
                // the row to not playing at position 0.
                playerList.get(position).setOnCompletionListener(mediaPlayer -> {
                    stopSeekBarUpdate(position);

                    realm.beginTransaction();
                    data.setMediaPlaying(false);
                    data.setCurrentMediaDuration(0);
                    realm.commitTransaction();

                    adapter.notifyItemChanged(position);
                });

                startSeekBarUpdate(position);
            } catch (IOException e) {
                // On a read or prepare failure, the half-built player is released and the slot
                // emptied, leaving the row marked as not playing.
                e.printStackTrace();
                playerList.get(position).release();
                playerList.set(position, null);
                data.setMediaPlaying(false);
            }
        }
        realm.commitTransaction();

        adapter.notifyItemChanged(position);
    }

    /**
     * Opens the recording in an external video viewer.
     */
    private void playVideoFile(int position, String action) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri path = recordingUri(position);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(path, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            Uri path = Uri.fromFile(new File(logList.get(position).getRecordingFilePath()));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(path, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * Dragging has an effect only while the row has a live player and is marked as playing;
     * otherwise the value is dropped.
     */
    private void setSeekBarPosition(int position, int progress) {

        CallData data = logList.get(position);

        if (playerList.get(position) != null) {
            if (data.isMediaPlaying()) {
                realm.beginTransaction();
                data.setCurrentMediaDuration(progress);
                playerList.get(position).seekTo(progress);
                realm.commitTransaction();
            }
        }
    }

    //<editor-fold desc="Seek Bar TImer Actions">
    private void startSeekBarUpdate(int position) {
        // The `Timer` runs on its own thread, firing at once and then every 1000 ms; each tick is
        // posted to the UI thread, because the `realm` instance and the adapter belong to it.
        timerList.set(position, new Timer());
        timerList.get(position).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    updateSeekBar(position);
                });
            }
        }, 0, 1000);
    }

    /**
     * The null check covers ticks already posted when `stopSeekBarUpdate` emptied the slot.
     */
    private void updateSeekBar(int position) {
        if (playerList.get(position) != null) {
            Log.e("Item Position", String.valueOf(position));
            Log.e("Item Duration", String.valueOf(logList.get(position).getCurrentMediaDuration()));
            Log.e("Media Duration", String.valueOf(playerList.get(position).getCurrentPosition()));

            realm.beginTransaction();
            // Copies the player's position in milliseconds into the row, so the seek bar redraws
            // at, for example, 5000 after five seconds of play.
            logList.get(position).setCurrentMediaDuration(playerList.get(position).getCurrentPosition());
            realm.commitTransaction();
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Cancels the row's timer and also stops and releases its player, freeing both slots.
     */
    private void stopSeekBarUpdate(int position) {
        if (timerList.get(position) != null) {
            timerList.get(position).cancel();
            timerList.set(position, null);
        }

        if (playerList.get(position) != null) {
            playerList.get(position).stop();
            playerList.get(position).release();
            playerList.set(position, null);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Main Log and Sub Log Deletion Operation">

    private void deleteSelected() {
        // Players and timers are kept by row index, which the deletion shifts, so every playback
        // stops first and the slots start empty again.
        updateRealmToOriginal();
        // `updateRealmToOriginal` leaves both lists null, so they are rebuilt here before the rows
        // change.
        initMediaTimerList();

        realm.beginTransaction();

        // `logList` is a plain copy, so deleting rows from the database inside this loop does not
        // shift its indices.
        int i = 0;
        boolean mainSelected = false;
        CallData data;

        // Log Delete Operation
        for (i = 0; i < logList.size(); i++) {
            data = logList.get(i);
            if (data.isSelected()) {
                // The main log is only marked for now; what happens to it depends on whether any
                // children survive.
                if (data.isMain()) {
                    mainSelected = true;

                } else {
                    if (data.isHasRecording()) {
                        new File(data.getRecordingFilePath()).delete();
                    }

                    data.deleteFromRealm();
                }
            }
        }

        // The children left after deletion, newest first by `updatedAt`.
        ArrayList<CallData> list = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", false).equalTo("parentID", logData.getUuid()).sort("updatedAt", Sort.DESCENDING).findAll());

        if (list.size() > 0) {
            Log.e("After Remove", String.valueOf(list.size()) + " Child Exist");

            // Main Removed
            if (mainSelected) {
                // The newest surviving child becomes the main log, and every survivor, itself
                // included, points to it as parent; `childCount` counts the new main too, so two
                // survivors give 2.
                data = list.get(0);
                data.setMain(true);
                data.setChildCount(list.size());
                data.setParentID(data.getUuid());

                for (i = 0; i < list.size(); i++) {
                    list.get(i).setParentID(data.getUuid());
                }

                if (logData.isHasRecording()) {
                    new File(logData.getRecordingFilePath()).delete();
                }

                logData.deleteFromRealm();
                // The commit must come before `setAdapterForList`, which opens its own
                // transaction, and Realm does not allow nested ones.
                realm.commitTransaction();

                logData = data;

                setAdapterForList();
            }
            // Main Not Removed
            else {
                // The count includes the main log, so two surviving children give 3.
                logData.setChildCount(list.size() + 1);

                // The main log's recording flag is recomputed from the surviving children alone.
                boolean hasRecording = false;

                for (i = 0; i < list.size(); i++) {
                    if (!list.get(i).isMain()) {
                        if (list.get(i).isHasRecording()) {
                            hasRecording = true;
                        }
                    }
                }

                logData.setHasRecording(hasRecording);

                realm.commitTransaction();
                setAdapterForList();
            }
        }
        else {
            Log.e("After Remove", "No Child Exist");

            // Main Removed
            if (mainSelected) {

                // Set before the deletion so that `onDestroy` and any later adapter rebuild skip
                // the now-invalid objects.
                mainLogRemoved = true;

                if (logData.isHasRecording()) {
                    new File(logData.getRecordingFilePath()).delete();
                }

                logData.deleteFromRealm();
                realm.commitTransaction();
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
            // Main Not Removed
            else {
                // Only the main log itself remains, so its count is 1.
                logData.setChildCount(1);

                if (logData.isHasRecording() && logData.getRecordingFilePath().isEmpty()) {
                    logData.setHasRecording(false);
                }
                realm.commitTransaction();
                setAdapterForList();
            }
        }
    }
    //</editor-fold>

    @Override
    public void onResume() {
        super.onResume();

        // Once the list has been built, every resume re-queries it, so the rows show the current
        // database state.
        if (logList != null) {
            setAdapterForList();

        }
    }

    /**
     * `updateRealmToOriginal` writes through `realm`, so `realm` is closed only after that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);

        updateRealmToOriginal();
        realm.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onSheetClickListener(String action) {
        switch (action) {
            case "EMAIL":
                Log.e("SHEET", String.valueOf(logListPositionInSheet) + " Email");
                bottomSheetFragment.dismiss();
                sendAttachmentViaEmail(logListPositionInSheet);
                break;
            case "AIRDROP":
                Log.e("SHEET", String.valueOf(logListPositionInSheet) + " AirDrop");
                bottomSheetFragment.dismiss();
                sendAttachmentViaAirDrop(logListPositionInSheet);
                break;
            case "DELETE":
                Log.e("SHEET", String.valueOf(logListPositionInSheet) + " Delete");
                // Removes only the recording of the chosen row; the log entry itself stays.
                realm.beginTransaction();

                logList.get(logListPositionInSheet).setHasRecording(false);
                new File(logList.get(logListPositionInSheet).getRecordingFilePath()).delete();
                int i = 0;

                // The main log is found by its flag, so this works wherever it sits;
                // `setAdapterForList` puts it last.
                int mainIndex = 0;

                boolean hasRecording = false;

                // Example: rows [child A with a recording, child B without, main]. Deleting A's
                // recording leaves no child with one, so the main log's flag becomes false.
                for (i = 0; i < logList.size(); i++) {
                    if (!logList.get(i).isMain()) {
                        if (logList.get(i).isHasRecording()) {
                            hasRecording = true;
                        }
                    }

                    if (logList.get(i).isMain()) {
                        mainIndex = i;
                    }
                }

                logList.get(mainIndex).setHasRecording(hasRecording);

                realm.commitTransaction();

                bottomSheetFragment.dismiss();
                // Only the changed row is redrawn, even though the main log's flag may also have
                // changed.
                adapter.notifyItemChanged(logListPositionInSheet);
                break;
            case "CANCEL":
                Log.e("SHEET", String.valueOf(logListPositionInSheet) + " Cancel");
                bottomSheetFragment.dismiss();
                break;
        }
    }

    /** The row's recording as the FileProvider's content URI, which other apps may be granted. */
    private Uri recordingUri(int position) {
        return FileProvider.getUriForFile(RecentDetailsActivity.this, "com.talvaFen.fileprovider",
                new File(logList.get(position).getRecordingFilePath()));
    }

    /**
     * Sharing uses a video or audio MIME type according to the row, with a read grant on the
     * content URI for whichever app the user picks.
     */
    private void sendAttachmentViaAirDrop(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(logList.get(position).isVideoRecording() ? "video/*" : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, recordingUri(position));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share recording..."));
    }

    private void sendAttachmentViaEmail(int position) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");
        // An empty recipient array leaves the address for the user to fill in; the subject is the
        // fixed text "Subject".
        String to[] = {""};
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_STREAM, recordingUri(position));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * One empty slot per row currently in `logList`, so `logList` must already be filled.
     */
    private void initMediaTimerList() {
        playerList = new ArrayList<>();
        timerList = new ArrayList<>();

        for (int i = 0; i < logList.size(); i++) {
            playerList.add(null);
            timerList.add(null);
        }
    }

    /**
     * Resets play state on every row, releases every player and cancels every timer.
     */
    private void updateRealmToOriginal() {

        int i;

        // Skipped once the main log is gone, because its objects can no longer be written.
        if (!mainLogRemoved) {
            realm.beginTransaction();
            for (i = 0; i < logList.size(); i++) {
                logList.get(i).setMediaPlaying(false);
                logList.get(i).setCurrentMediaDuration(0);
            }
            realm.commitTransaction();
        }

        for (i = 0; i < playerList.size(); i++) {
            if (playerList.get(i) != null) {
                playerList.get(i).stop();
                playerList.get(i).release();
                playerList.set(i, null);
            }

            if (timerList.get(i) != null) {
                timerList.get(i).cancel();
                timerList.set(i, null);
            }
        }

        // Both lists are left null, so `initMediaTimerList` must run before any playback is
        // started again.
        playerList = null;
        timerList = null;
    }

}
