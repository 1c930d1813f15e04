/*
 * Robolectric tests that drive the chat screen from the tab bar. A logged-in TabbarActivity is
 * built before each test, the IM tab at bottom-navigation position 2 is opened to reach the
 * conversation list, and a row or the new-chat button is clicked to follow into ComposerActivity.
 * Incoming messages are injected through app.onMessage(user, body). Outgoing ones are checked in
 * the SIP trace that SharedData keeps, and stored ones through RecentIMDBController. The tab
 * activity is paused before each chat is followed, and resumed and idled before its list or badge
 * is read again.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.row;
import static com.talvaFen.TestSupport.text;
import static com.talvaFen.view.activity.TabbarActivityTest.badge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.ForwardMessage.ForwardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class ComposerActivityTest {
    /**
     * Shared across the helpers. Each test pauses and resumes it around opening and leaving chats,
     * so its resume path runs again.
     */
    private ActivityController<TabbarActivity> tabs;
    private MyApplication app;
    private RecentIMDBController db;

    @Before
    public void setUp() {
        tabs = TestSupport.loggedInTabs();
        app = MyApplication.getInstance();
        db = RecentIMDBController.getInstance();
        ComposerActivity.isMessageOption = false;   // static: one chat's selection mode outlives it
    }

    /**
     * Pausing and resuming first reruns the tab bar's resume path, so messages injected since the
     * last visit are read again. Only then is the IM tab clicked and idled. The RecyclerView is
     * looked up inside the view pager, not the whole window.
     */
    private RecyclerView openIM() {
        tabs.pause().resume();
        navigation().getViewAtPosition(2).performClick();
        idle();
        return tabs.get().findViewById(R.id.viewpager).findViewById(R.id.recycle_view);
    }

    private AHBottomNavigation navigation() {
        return tabs.get().findViewById(R.id.bottom_navigation);
    }

    /**
     * Pauses the tab bar as a real launch would, then clicks the card inside the row at the given
     * position. The ComposerActivity that the click started is returned.
     */
    private ActivityController<ComposerActivity> openChat(RecyclerView conversations, int position) {
        tabs.pause();
        row(conversations, position).findViewById(R.id.card_books).performClick();
        return follow(tabs.get(), ComposerActivity.class);
    }

    private String trace() {
        return new SharedData(app).getSipmessage();
    }

    @Test
    public void aNewChatSendsAndStoresTheMessageAndListsTheConversation() {
        openIM();
        tabs.get().findViewById(R.id.btn_chat).performClick();
        tabs.pause();
        ActivityController<ComposerActivity> chat = follow(tabs.get(), ComposerActivity.class);
        ComposerActivity screen = chat.get();
        ((EditText) screen.findViewById(R.id.toAdress)).setText("bob");
        ((EditText) screen.findViewById(R.id.chatBox)).setText("hello");
        screen.findViewById(R.id.btnSend).performClick();
        // In SIP text the body follows the blank line "\r\n\r\n" after the headers, so this proves
        // the body is exactly "hello" followed by a line end.
        assertTrue(trace().contains("MESSAGE sip:bob@pbx.test") && trace().contains("\r\n\r\nhello\r\n"));
        RecyclerView messages = screen.findViewById(R.id.recycle_view);
        assertEquals("hello", text(row(messages, 0), R.id.message_text));
        // Sending clears the chat box.
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.chatBox));
        // The bare name "bob" finds the conversation. Its stored recipient has gained the server
        // domain and port 5060.
        assertEquals("bob@pbx.test:5060", db.findRecentDuplicate("bob").getTo());

        screen.findViewById(R.id.btn_more).performClick();   // the layout's onClick arms the menu
        // The second click is the one that makes the toolbar's call menu visible.
        screen.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbarCallMenu).getVisibility());

        chat.pause().stop();
        RecyclerView conversations = openIM();
        View conversation = row(conversations, 0);
        // The first number is unread and the second is total: one outgoing message, none unread.
        assertEquals("bob( 0 /1)", text(conversation, R.id.display_name));
        assertEquals("hello", text(conversation, R.id.note));
        assertEquals("Today", text(conversation, R.id.time));
    }

    @Test
    public void aReplyShowsInTheOpenChatAndAClosedChatsMessagesAreCountedUntilRead() {
        // This arrives before any chat is open, so the IM tab's badge reads 1.
        app.onMessage("bob", "first");
        RecyclerView conversations = openIM();
        assertEquals("1", badge(navigation(), 2));
        ActivityController<ComposerActivity> chat = openChat(conversations, 0);
        RecyclerView messages = chat.get().findViewById(R.id.recycle_view);
        assertEquals("first", text(row(messages, 0), R.id.message_text));
        for (int header : new int[]{R.id.back, R.id.title, R.id.btn_more}) {
            assertTrue(chat.get().findViewById(header).isShown());
        }

        // The body "~~" shows the typing indicator and is not listed as a message, because
        // "second" lands at row 1 right after "first".
        app.onMessage("bob", "~~");
        assertTrue(chat.get().findViewById(R.id.typingTv).isShown());
        app.onMessage("bob", "second");
        assertEquals("second", text(row(messages, 1), R.id.message_text));
        // Messages that arrive while their chat is open are counted as read.
        assertEquals(0, db.getUnreadMessage());

        // Once the chat is destroyed, "third" stays unread. That gives badge 1 and "bob( 1 /3)":
        // one unread of first, second and third.
        chat.pause().stop().destroy();
        app.onMessage("bob", "third");
        tabs.resume();
        idle();
        assertEquals("1", badge(navigation(), 2));
        assertEquals("bob( 1 /3)", text(row(conversations, 0), R.id.display_name));
        chat = openChat(conversations, 0);
        // Reaching row 2 puts the third message on screen. After the chat pauses and the tabs
        // resume, the badge is empty, so the conversation was marked read.
        row(chat.get().<RecyclerView>findViewById(R.id.recycle_view), 2);
        chat.pause();
        tabs.resume();
        idle();
        assertEquals("", badge(navigation(), 2));
    }

    @Test
    public void incomingBodiesAreParsedIntoTextReplyStampAndFile() {
        // "####" separates the text from its timestamp. In the second body, "~~~" separates the
        // text from the timestamp of the message being replied to. So
        // "ok~~~1700000000000####1700000001000" is stored with note "ok", replyTimeStamp
        // 1700000000000 and its own timeStamp 1700000001000.
        app.onMessage("bob", "hi####1700000000000");
        app.onMessage("bob", "ok~~~1700000000000####1700000001000");
        // A body that starts with BASE_URL is treated as a file. The conversation preview shows
        // only the part after the backslash, "photo.jpg".
        app.onMessage("bob", ComposerActivity.BASE_URL + "uploads\\photo.jpg");
        RealmResults<MessageData> messages = db.getMessages("bob");
        assertEquals(3, messages.size());
        MessageData hi = db.getRealm().where(MessageData.class).equalTo("timeStamp", "1700000000000").findFirst();
        assertEquals("hi", hi.getNote());
        assertFalse(hi.isOutgoing() || hi.isRead());
        MessageData reply = db.getRealm().where(MessageData.class).equalTo("timeStamp", "1700000001000").findFirst();
        assertEquals("ok", reply.getNote());
        assertEquals("1700000000000", reply.getReplyTimeStamp());
        // No chat was open, so all three count as unread for bob.
        assertEquals(3, db.getUnreadMessageForUser("bob"));

        View conversation = row(openIM(), 0);
        assertEquals("photo.jpg", text(conversation, R.id.note));
    }

    @Test
    public void conversationsAreSearchedAndDeletedAndMessagesCopiedRepliedForwardedAndDeleted() {
        SharedData settings = new SharedData(app);
        settings.setKeyboardLayoutAdvance(true);
        settings.save();
        app.onMessage("carol", "hey");
        app.onMessage("bob", "one####1700000000000");
        app.onMessage("bob", "two####1700000001000");
        app.onMessage("bob", "three####1700000002000");
        RecyclerView conversations = openIM();
        EditText search = tabs.get().findViewById(R.id.search);
        // The search filters conversations by name. "car" leaves only carol.
        search.setText("car");
        assertEquals(1, conversations.getAdapter().getItemCount());
        // Deleting the row removes carol's stored messages as well, so clearing the search leaves
        // only bob.
        row(conversations, 0).findViewById(R.id.delete_button).performClick();
        search.setText("");
        assertEquals(1, conversations.getAdapter().getItemCount());
        assertEquals(0, db.getMessages("carol").size());

        ActivityController<ComposerActivity> chat = openChat(conversations, 0);
        ComposerActivity screen = chat.get();
        RecyclerView messages = screen.findViewById(R.id.recycle_view);
        // A long click enters selection mode and the following click selects the row. The counter
        // then shows how many rows are selected.
        row(messages, 0).performLongClick();
        row(messages, 0).performClick();
        assertTrue(screen.findViewById(R.id.messageClickedOption).isShown());
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.messageCount));
        // Copying puts the selected note on the clipboard and closes the options bar.
        screen.findViewById(R.id.messageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.messageClickedOption).getVisibility());

        row(messages, 1).performLongClick();
        row(messages, 1).performClick();
        // Replying to "two" shows it as a quote above the chat box. The sent body then carries
        // "~~~" and the replied message's timestamp before the "####" and its own timestamp. The
        // new message is row 3, after one, two and three, and it shows "two" as its quote.
        screen.findViewById(R.id.messageReply).performClick();
        idle();
        assertEquals("two", text(screen.getWindow().getDecorView(), R.id.replyMessageTv));
        ((EditText) screen.findViewById(R.id.chatBox)).setText("sure");
        screen.findViewById(R.id.btnSend).performClick();
        assertTrue(trace().contains("\r\n\r\nsure~~~1700000001000####"));
        assertEquals("two", text(row(messages, 3), R.id.repliedTv));

        // Selecting rows 0 and 2 picks "one" and "three", so the counter reads 2.
        row(messages, 0).performLongClick();
        row(messages, 0).performClick();
        row(messages, 2).performClick();
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.messageCount));
        screen.findViewById(R.id.messageForward).performClick();
        ActivityController<ForwardActivity> forward = follow(screen, ForwardActivity.class);
        // The forward screen's content root is a LinearLayout: child 0 takes the recipient and
        // child 1 sends.
        LinearLayout fields = (LinearLayout) ((ViewGroup) forward.get().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("dave");
        ((Button) fields.getChildAt(1)).performClick();
        assertTrue(forward.get().isFinishing());
        // Both messages are stored under dave in order. Each is sent with a fresh timestamp in
        // place of its original one.
        assertEquals(2, db.getMessages("dave").size());
        assertEquals("one", db.getMessages("dave").get(0).getNote());
        assertTrue(trace().contains("MESSAGE sip:dave@pbx.test") && trace().contains("three####" + db.getMessages("dave").get(1).getTimeStamp() + "\r\n"));

        chat.pause().resume();   // back from forwarding, selection mode ends
        // Row 2 is "three". Deleting it leaves bob with one, two and sure, and removes its record
        // by timestamp.
        row(messages, 2).performLongClick();
        row(messages, 2).performClick();
        screen.findViewById(R.id.messageDelete).performClick();
        assertEquals(3, db.getMessages("bob").size());
        assertEquals(0, db.getRealm().where(MessageData.class).equalTo("timeStamp", "1700000002000").count());
    }
}
