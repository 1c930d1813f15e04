/*
 * Checks the RecentIMDBController singleton on call-log grouping, bulk removal, chat messages and
 * conversations, and two failure rules. The call, message and recent helpers save through the
 * controller as they build. Each test's checks therefore read back what the helpers stored.
 */
package com.talvaFen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvaFen.listener.OnMissedCallListener;
import com.talvaFen.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecentIMDBControllerTest {
    private final RecentIMDBController db = RecentIMDBController.getInstance();
    /**
     * Each saved call advances this clock by a minute, so every later call is newer.
     */
    private long clock = 1_700_000_000_000L;

    private CallData call(String callee, String status, boolean video, String recording) {
        CallData data = new CallData();
        data.setCalleeID(callee);
        data.setCallStatus(status);
        data.setVideoCall(video);
        data.setStart(new Date(clock));
        data.setEnd(new Date(clock + 5000));
        // The compound assignment yields the new value. The first call starts at
        // 1_700_000_000_000, ends 5 s later and is updated 60 s after its start, and the next call
        // starts there.
        data.setUpdatedAt(new Date(clock += 60_000));
        if (recording != null) {
            data.setHasRecording(true);
            data.setRecordingFilePath(recording);
        }
        db.addOrUpdateCallLog(data);
        return data;
    }

    @Test
    public void callsWithTheNewestParentsCalleeAndStatusJoinItsGroup() {
        int[] missedCallbacks = {0};
        // The listener only counts callbacks; the five saves below are expected to fire it five
        // times, answered calls included.
        MyApplication.getInstance().addUIListener(OnMissedCallListener.class, () -> missedCallbacks[0]++);

        call("100", "Answered", false, null);
        call("100", "Answered", true, "/rec/a.avi");
        call("200", "Missed", false, null);
        call("100", "Answered", false, null);   // newest parent is 200: a new group
        call("200", "Missed", false, null);      // newest parent is the last 100: a new group

        ArrayList<CallData> parents = db.getAllParentCallLog();
        // Five calls make four groups, since only the first two share one. Parents come newest
        // first, so index 3 is that first group.
        assertEquals(4, parents.size());
        CallData first = parents.get(3);
        assertEquals("100", first.getCalleeID());
        assertEquals(2, first.getChildCount());
        assertTrue(first.isVideoCall());
        assertTrue(first.isHasRecording());
        // The group carries the video and recording flags of its calls, while the recording path
        // stays on the call that made it.
        assertEquals("", first.getRecordingFilePath());
        CallData child = db.getAllChildCallLog(first.getUuid()).get(0);
        assertFalse(child.isMain());
        assertTrue(child.isRecordIsVideo());
        assertEquals("/rec/a.avi", child.getRecordingFilePath());
        assertEquals(5, missedCallbacks[0]);

        assertEquals(2, db.getAllMissedParentCallLog().size());
        assertEquals(1, db.getAllRecordedParentCallLog().size());
        assertEquals(2, db.getAllSearchParentCallLog("100").size());
        assertEquals(0, db.getAllSearchMissedParentCallLog("100").size());
        assertEquals(1, db.getAllSearchRecordedParentCallLog("100").size());
        assertEquals(2, db.getUnreadCallHistory());
    }

    @Test
    public void removeAllCallLogDeletesEveryRowAndTheParentsRecordingFiles() throws Exception {
        File recording = File.createTempFile("rec", ".wav");
        // This call starts its own group, so its recording belongs to a parent row.
        call("300", "Answered", false, recording.getPath());
        call("400", "Answered", false, null);

        db.removeAllCallLog();

        assertFalse(recording.exists());
        assertTrue(db.getAllParentCallLog().isEmpty());
        // After removal, a lookup by any id finds nothing.
        assertNull(db.getCallLogByID("anything"));
    }

    private MessageData message(Recent recent, String note, String stamp, String replyStamp, boolean read) {
        MessageData msg = new MessageData();
        msg.setRecentMessages(recent);
        msg.setNote(note);
        msg.setTimeStamp(stamp);
        msg.setReplyTimeStamp(replyStamp);
        msg.setRead(read);
        db.addOrUpdateMessage(msg);
        return msg;
    }

    private Recent recent(String sipUrl, String date) {
        Recent recent = new Recent();
        recent.setSipURL(sipUrl);
        recent.setDate(date);
        db.addOrUpdateRecent(recent);
        return recent;
    }

    @Test
    public void messagesAreFoundCountedAndRemovedByContactAndStamp() {
        Recent alice = recent("alice", "1000");
        Recent bob = recent("bob", "2000");
        message(alice, "hi", "1000", null, true);
        message(alice, "there", "1001", null, false);
        message(alice, "re: there", "1001", "1001", false);   // a reply stamped like the note it quotes
        message(bob, "yo", "2000", null, false);

        assertEquals(3, db.getMessages("alice").size());
        // Two of alice's three messages are unread, and the overall unread count of 3 adds bob's
        // one.
        assertEquals(2, db.getUnreadMessageForUser("alice"));
        assertEquals(3, db.getTotalMessageForUser("alice"));
        assertEquals(3, db.getUnreadMessage());
        // Conversations come newest date first, so bob (2000) leads alice (1000).
        assertEquals("bob", db.getRecents().get(0).getSipURL());

        // saving a conversation again replaces it by its sip URL and keeps its messages linked
        recent("alice", "3000");
        assertEquals("alice", db.getRecents().get(0).getSipURL());
        assertEquals(2, db.getRecents().size());
        assertEquals(3, db.getMessages("alice").size());

        // Across these two removals, "there" goes while the reply sharing its stamp 1001 stays.
        // The single message left after removing "hi" below confirms this.
        db.removeMessage(" 1001 ");
        assertEquals("re: there", db.findMessageDuplicate("1001").getNote());
        db.removeMessage("1001");
        assertEquals("re: there", db.findMessageDuplicate("1001").getNote());

        db.removeMessages(new ArrayList<>(Arrays.asList(db.findMessageDuplicate("1000"))));
        assertEquals(1, db.getMessages("alice").size());

        // clearAll empties the messages but keeps both conversations.
        db.clearAll();
        assertEquals(0, db.getTotalMessageForUser("bob"));
        assertEquals(2, db.getRecents().size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aQueryOnAFieldTheModelLacksFails() {
        db.getMessage("1");
    }

    @Test(expected = IllegalStateException.class)
    public void theRealmIsOnlyHandedOutOnTheMainThread() throws Throwable {
        Throwable[] thrown = {null};
        // getRealm runs on a worker thread, and whatever it throws is kept and rethrown on the
        // test thread, where the expected IllegalStateException is checked. If nothing is thrown,
        // throwing null raises NullPointerException and the test fails.
        Thread thread = new Thread(() -> {
            try {
                db.getRealm();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        thread.join();
        throw thrown[0];
    }
}
