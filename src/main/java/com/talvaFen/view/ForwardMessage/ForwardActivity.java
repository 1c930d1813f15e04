/*
 * Builds its screen in code: an address field and a Forward button above a list of the SIP URLs of
 * stored conversations, and both lead to forward with the chosen address. forward sends each
 * selected message that has text through the SDK as an out-of-dialog plain text. It then records
 * the message as sent and read under the recipient's conversation, and closes the screen once the
 * loop ends.
 */
package com.talvaFen.view.ForwardMessage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.portsip.PortSipSdk;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.Recent;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.activity.ComposerActivity;
import com.talvaFen.view.helper.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the messages selected in the chat (ComposerActivity.selectedMessages) to a recipient the
 * user types or picks from the conversations, and stores them the way the chat stores what it
 * sends.
 */
public class ForwardActivity extends AppCompatActivity {
    EditText toAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        toAddress = new EditText(this);
        toAddress.setHint("Forward to");
        layout.addView(toAddress);

        Button send = new Button(this);
        send.setText("Forward");
        // The typed address is trimmed, and forward ignores an empty one.
        send.setOnClickListener(v -> forward(toAddress.getText().toString().trim()));
        layout.addView(send);

        final List<String> contacts = new ArrayList<>();
        for (Recent recent : RecentIMDBController.with(this).getRecents()) {
            contacts.add(recent.getSipURL());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contacts));
        list.setOnItemClickListener((parent, view, position, id) -> forward(contacts.get(position)));
        layout.addView(list);
        setContentView(layout);
    }

    void forward(String sipUrl) {
        // For an empty address, or when the chat has no selection, nothing happens and the screen
        // stays open.
        if (TextUtils.isEmpty(sipUrl) || ComposerActivity.selectedMessages == null) {
            return;
        }
        PortSipSdk sdk = MyApplication.getInstance().getPortSIPSDK();
        RecentIMDBController db = RecentIMDBController.with(this);
        SharedData sharedData = new SharedData(this);
        String from = sharedData.getSipUser() + "@" + sharedData.get_SipIp() + ":" + sharedData.get_sip_port();
        // The chat stamp is parsed as a number so each message can get its own by adding one:
        // starting at 1000, three messages get 1000, 1001 and 1002.
        long stamp = Long.parseLong(DateTimeHelper.getSystemDateTime("chat"));
        for (MessageData selected : ComposerActivity.selectedMessages) {
            String note = selected.getNote();
            // Messages without text are skipped and use up no stamp.
            if (note == null) {
                continue;
            }
            // one stamp per message, so each can be found and deleted on its own
            String timeStamp = String.valueOf(stamp++);
            // The '####stamp' suffix is sent only when this setting is on, and onMessage on the
            // receiving side cuts it off and uses it as the stamp; the stored note never carries
            // it.
            String text = sharedData.getKeyboardLayoutAdvance() ? note + "####" + timeStamp : note;
            byte[] body = text.getBytes();
            sdk.sendOutOfDialogMessage(sipUrl, "text", "plain", false, body, body.length);

            Recent found = db.findRecentDuplicate(sipUrl);
            // copyFromRealm returns an unmanaged copy, so its fields can be set here and saved
            // back through addOrUpdateRecent.
            Recent rec = found == null ? new Recent() : db.getRealm().copyFromRealm(found);
            rec.setNote(note);
            rec.setFrom(from);
            rec.setSipURL(sipUrl);
            rec.setFromDisplayName(sipUrl);
            rec.setTo(sipUrl);
            rec.setDate(timeStamp);
            db.addOrUpdateRecent(rec);

            MessageData msg = new MessageData();
            msg.setRecentMessages(rec);
            msg.setOutgoing(true);
            msg.setNote(note);
            msg.setRead(true);
            // The upload and download flags are carried over from the original message.
            msg.setUploaded(selected.isUploaded());
            msg.setDownloaded(selected.isDownloaded());
            msg.setDate(timeStamp);
            msg.setTimeStamp(timeStamp);
            db.addOrUpdateMessage(msg);
        }
        // The screen closes after the loop, even when some messages were skipped.
        finish();
    }
}
