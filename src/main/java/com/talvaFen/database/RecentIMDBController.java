/*
 * Shares one Realm, opened from the default configuration, for reads and transactional writes of
 * Recent, MessageData and CallData rows. The first with call creates the static instance, and
 * later calls return that same instance whatever context they pass. getInstance returns null until
 * one of them has run. Realm binds the instance to the thread that opened it, so every method must
 * run on that thread. Call logs form groups: addOrUpdateCallLog makes each new row either a parent
 * (isMain true) or a child linked to the newest parent by parentID, and the getAll queries read
 * these groups back sorted newest first.
 */
package com.talvaFen.database;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.talvaFen.listener.OnMissedCallListener;
import com.talvaFen.ui.MyApplication;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class RecentIMDBController {
    private static RecentIMDBController instance;
    private final Realm realm;

    /**
     * The Application argument is not used. The Realm comes from getDefaultInstance, so Realm must
     * already be initialised when the first with call runs.
     */
    public RecentIMDBController(Application context) {
        realm  = Realm.getDefaultInstance();
    }

    /**
     * The fragment must be attached when no instance exists yet, because getActivity is then
     * dereferenced. Once an instance exists, the fragment is ignored.
     */
    public static RecentIMDBController with(Fragment fragment) {
        if (instance == null) {
            instance = new RecentIMDBController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static RecentIMDBController with(Activity activity) {
        if (instance == null) {
            instance = new RecentIMDBController(activity.getApplication());
        }
        return instance;
    }

    public static RecentIMDBController with(Application appContext) {
        if (instance == null) {
            instance = new RecentIMDBController(appContext);
        }
        return instance;
    }

    public static RecentIMDBController getInstance() {
        return instance;
    }

    //return an open realm instance
    public Realm getRealm() {
        // This check passes only on the main looper thread. The returned Realm is the one shared
        // by every method here, so closing it would break all of them.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Request UI thread message realm from non UI thread");
        }
        return realm;
    }

    public void refresh() {
        // With auto-refresh on, a looper thread's Realm moves its live results forward to newer
        // commits. Without it, they stay at the state last read.
        realm.setAutoRefresh(true);
    }

    /**
     * Only MessageData rows are deleted. Recent and CallData rows stay.
     */
    public void clearAll() {
        realm.beginTransaction();
        realm.delete(MessageData.class);
        realm.commitTransaction();
    }

    public RealmResults<Recent> getRecents() {
        // The result is live, so it tracks later commits once the Realm refreshes.
        return realm.where(Recent.class).sort("date", Sort.DESCENDING).findAll();
    }

    public RealmResults<MessageData> getMessages(String sipURL) {
        // The query follows the recentMessages link and keeps each message whose linked object has
        // exactly this sipURL.
        return realm.where(MessageData.class).equalTo("recentMessages.sipURL", sipURL).findAll();
    }

    public MessageData getMessage(String id) {
        return realm.where(MessageData.class).equalTo("id", id).findFirst();
    }

    public RealmResults<MessageData> queryedBooks() {
        // Both conditions are substring matches, and a row is kept if either one holds.
        return realm.where(MessageData.class)
                .contains("author", "Author 0")
                .or()
                .contains("title", "Realm")
                .findAll();
    }

    public Recent findRecentDuplicate(String sipURL) {
        // This is a primary-key lookup, so it finds at most one row and returns null when there is
        // none.
        return realm.where(Recent.class).equalTo("sipURL", sipURL).findFirst();
    }

    public MessageData findMessageDuplicate(String timeStamp) {
        // The timeStamp is matched as given, without the trimming that removeMessage applies.
        return realm.where(MessageData.class).equalTo("timeStamp", timeStamp).findFirst();
    }

    public MessageData getLastMessage() {
        // Sorting ascending and taking last gives the row with the highest messageId. On an empty
        // table, last() throws instead of returning null.
        return realm.where(MessageData.class).findAll().sort("messageId", Sort.ASCENDING).last();
    }

    public void addOrUpdateRecent(final Recent recent) {
        realm.beginTransaction();
        // The passed object stays unmanaged, and the managed copy is not returned. Calling this
        // while a transaction is already open makes beginTransaction throw.
        realm.copyToRealmOrUpdate(recent);
        realm.commitTransaction();
    }

    public void addOrUpdateMessage(final MessageData messageData) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(messageData);
        realm.commitTransaction();
    }

    public int getUnreadMessage() {
        // All unread rows are loaded just to count them. The count methods below ask Realm for the
        // number directly.
        return realm.where(MessageData.class).equalTo("read", false).findAll().size();
    }

    public long getUnreadMessageForUser(String sipURL) {
        return realm.where(MessageData.class).equalTo("read", false).equalTo("recentMessages.sipURL", sipURL).count();
    }

    public long getTotalMessageForUser(String sipURL) {
        return realm.where(MessageData.class).equalTo("recentMessages.sipURL", sipURL).count();
    }

    /**
     * Each inserted call is marked unread and compared with the newest parent only. If that parent
     * has the same calleeID and callStatus, the call becomes its child. Otherwise it starts a new
     * parent. Example: the newest parent is A with callee x, status Missed and childCount 1.
     * Another Missed call from x becomes a child with parentID A.uuid, and A.childCount rises to
     * 2. A call from x with any other status starts a new parent. Listeners are notified in every
     * branch.
     */
    public void addOrUpdateCallLog(CallData data) {

        Log.e("Call Log", "Insert");
        data.setRead(false);

        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true) .sort("updatedAt", Sort.DESCENDING).findAll());

        if(callLogs.size() > 0) {

            CallData lastcallLog = callLogs.get(0);

            // contentEquals needs the newest parent's calleeID and callStatus to be non-null.
            if (lastcallLog.getCalleeID().contentEquals(data.getCalleeID()) && lastcallLog.getCallStatus().contentEquals(data.getCallStatus())) {

                // This child gets its own uuid and is excluded from parent queries by isMain
                // false.
                data.setMain(false);
                data.setSelectable(false);
                data.setSelected(false);
                data.setUuid(UUID.randomUUID().toString());
                data.setChildCount(1);
                data.setParentID(lastcallLog.getUuid());

                int videoDuration = getTotalDuration(data.getRecordingFilePath(), data.isHasRecording());
                data.setTotalMediaDuration(videoDuration);

                // lastcallLog came from a query, so it is managed, and its setters below have to
                // run inside this transaction.
                realm.beginTransaction();

                if (data.isVideoCall()) {
                    lastcallLog.setVideoCall(true);
                }
                else {
                    lastcallLog.setVideoCall(false);
                }

                // The parent is flagged as having a recording but is given an empty path, because
                // the file belongs to the child. A parent that already had its own recording keeps
                // its path.
                if(data.isHasRecording() == true) {
                    if(lastcallLog.isHasRecording() == false) {
                        lastcallLog.setHasRecording(true);
                        lastcallLog.setRecordingFilePath("");
                    }
                    if (data.isVideoCall()) {
                        data.setRecordIsVideo(true);
                    } else {
                        data.setRecordIsVideo(false);
                    }
                }

                // A parent starts at 1 and each child adds 1, so a parent with two children holds
                // 3.
                lastcallLog.setChildCount(lastcallLog.getChildCount() + 1);

                // Only the child is copied. The parent's changes are committed because it is
                // already managed.
                realm.copyToRealmOrUpdate(data);
                realm.commitTransaction();
            }
            else {
                data.setMain(true);
                data.setSelectable(false);
                data.setSelected(false);
                data.setUuid(UUID.randomUUID().toString());
                data.setChildCount(1);
                // A parent's parentID is its own uuid. getAllChildCallLog still leaves it out,
                // because that query also requires isMain false.
                data.setParentID(data.getUuid());

                int videoDuration = getTotalDuration(data.getRecordingFilePath(), data.isHasRecording());
                data.setTotalMediaDuration(videoDuration);

                realm.beginTransaction();
                realm.copyToRealmOrUpdate(data);
                realm.commitTransaction();
            }
        }
        else {
            data.setMain(true);
            data.setSelectable(false);
            data.setSelected(false);
            data.setUuid(UUID.randomUUID().toString());
            data.setChildCount(1);
            data.setParentID(data.getUuid());

            int videoDuration = getTotalDuration(data.getRecordingFilePath(), data.isHasRecording());
            data.setTotalMediaDuration(videoDuration);

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(data);
            realm.commitTransaction();
        }
        initMissedCallListener();
    }

    /**
     * The flag is set after beginTransaction, so this also works when callData is already managed,
     * since managed objects accept writes only inside a transaction.
     */
    public void updateCallLogRecordingData(CallData callData) {
        realm.beginTransaction();
        callData.setHasRecording(false);
        realm.copyToRealmOrUpdate(callData);
        realm.commitTransaction();
    }

    private void initMissedCallListener() {
        // Every listener of this type that the application currently holds gets onMissedCall,
        // whatever the status of the stored call.
        for(OnMissedCallListener listener : MyApplication.getInstance().getUIListeners(OnMissedCallListener.class)) {
            listener.onMissedCall();
        }
    }

    /**
     * Returns the media length in milliseconds as reported by MediaMetadataRetriever, for example
     * 12500 for a 12.5-second file. It returns 0 when hasRecording is false or when setDataSource
     * rejects the path with IllegalArgumentException.
     */
    private int getTotalDuration(String filePath, boolean hasRecording) {
        int videoDuration = 0;
        if(hasRecording) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(filePath);
                videoDuration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return videoDuration;
    }

    public ArrayList<CallData> getAllParentCallLog() {

        // Copying into an ArrayList fixes the list size, but each element is still a managed row
        // whose fields stay live and which becomes invalid if that row is deleted.
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true) .sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("All Parent Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }

    public ArrayList<CallData> getAllChildCallLog(String parentID) {

        // Returns the children of one parent, matched exactly by parentID and sorted newest first.
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", false).equalTo("parentID", parentID).sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("All Child Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }



    public ArrayList<CallData> getAllMissedParentCallLog() {
        // "Missed" is compared exactly, so only rows whose callStatus matches that string, case
        // included, are returned.
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true).equalTo("callStatus", "Missed").sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("All Missed Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }

    public ArrayList<CallData> getAllRecordedParentCallLog() {
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true).equalTo("hasRecording", true).sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("All Record Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }

    public ArrayList<CallData> getAllSearchParentCallLog(String userID) {

        // calleeID must equal userID exactly. Partial IDs match nothing.
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true).equalTo("calleeID", userID).sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("Search All Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }

    public ArrayList<CallData> getAllSearchMissedParentCallLog(String userID) {
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true).equalTo("callStatus", "Missed").equalTo("calleeID", userID).sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("Search Missed Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }

    public ArrayList<CallData> getAllSearchRecordedParentCallLog(String userID) {
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).equalTo("isMain", true).equalTo("hasRecording", true).equalTo("calleeID", userID).sort("updatedAt", Sort.DESCENDING).findAll());
        Log.e("Search Record Log Size", String.valueOf(callLogs.size()));
        return callLogs;
    }

    public CallData getCallLogByID(String uuid) {
        return realm.where(CallData.class).equalTo("uuid", uuid).findFirst();
    }

    public void removeAllCallLog() {

        // Recording files are deleted for parent and child rows, before the rows are removed, while
        // the paths can still be read. A parent marked by a child's recording has an empty path.
        ArrayList<CallData> callLogs = new ArrayList<CallData>(realm.where(CallData.class).sort("updatedAt", Sort.DESCENDING).findAll());
        for(int i = 0; i < callLogs.size(); i++){
           if(callLogs.get(i).isHasRecording()) {
               new File(callLogs.get(i).getRecordingFilePath()).delete();
           }
        }

        // All CallData rows are deleted in one transaction, whether or not each File.delete above
        // succeeded.
        realm.beginTransaction();
        realm.delete(CallData.class);
        realm.commitTransaction();
    }

    public int getUnreadCallHistory() {
        Log.e("Call Log Badge", "Update Called");
        // addOrUpdateCallLog stores every call with read false, so each missed call adds one to
        // this count until its read flag becomes true.
        return realm.where(CallData.class).equalTo("callStatus", "Missed").equalTo("read", false).findAll().size();
    }

    public ArrayList<CallData> getAllAudioRecordingFiles(Date date) {
        // The date bound is inclusive. recordIsVideo false selects audio recordings, and true
        // selects video in the next method.
        return new ArrayList<CallData>(realm.where(CallData.class).equalTo("hasRecording", true).equalTo("recordIsVideo", false).lessThanOrEqualTo("updatedAt", date).findAll());
    }

    public ArrayList<CallData> getAllVideoRecordingFiles(Date date) {
        return new ArrayList<CallData>(realm.where(CallData.class).equalTo("hasRecording", true).equalTo("recordIsVideo", true).lessThanOrEqualTo("updatedAt", date).findAll());
    }

    public ArrayList<CallData> getAllAudioRecordingFilesWithoutDate() {
        return new ArrayList<CallData>(realm.where(CallData.class).equalTo("hasRecording", true).equalTo("recordIsVideo", false).findAll());
    }

    public ArrayList<CallData> getAllVideoRecordingFilesWithoutDate() {
        return new ArrayList<CallData>(realm.where(CallData.class).equalTo("hasRecording", true).equalTo("recordIsVideo", true).findAll());
    }
    public void removeMessages(ArrayList<MessageData> messages) {
        // Each message gets its own transaction, so if a later one fails, the deletions before it
        // stay committed. Only the first match per timestamp is removed, and a row whose
        // replyTimeStamp equals that same timestamp is skipped.
        for(final MessageData m: messages) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    MessageData data = realm.where(MessageData.class).equalTo("timeStamp",m.getTimeStamp().trim()).and().notEqualTo("replyTimeStamp", m.getTimeStamp().trim()).findFirst();
                    if(data != null) {
                        data.deleteFromRealm();
                    }
                }
            });
        }
    }


    public void removeMessage(final String timeStamp) {

        // executeTransaction commits on return and cancels if the block throws. The block's realm
        // parameter shadows the field.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d("Constraints", "executeDeleting: "+timeStamp);
                // The same filter as removeMessages is used: the timestamp is trimmed, and a row
                // that replies to its own timestamp is left in place.
                MessageData data  = realm.where(MessageData.class).equalTo("timeStamp", timeStamp.trim()).and().notEqualTo("replyTimeStamp",timeStamp.trim()).findFirst();
                if(data != null) {
                    data.deleteFromRealm();
                }
            }
        });

    }
}
