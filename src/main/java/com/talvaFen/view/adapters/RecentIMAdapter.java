/*
 * Binds each recent conversation from a Realm-backed list into a swipeable card showing a
 * shortened note, the sender name with an unread/total message count, and a relative date. Rows
 * come from getItem and getItemCount through the RealmRecentAdapter that IMFragment supplies with
 * setRealmAdapter. The counts are re-queried from RecentIMDBController by SIP URL on every bind.
 * Tapping the card opens the composer for that SIP URL, and the swipe buttons start an audio or
 * video call. Delete removes the conversation and its messages in one Realm transaction.
 */
package com.talvaFen.view.adapters;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.Recent;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.manager.SipManager;
import com.talvaFen.view.activity.ComposerActivity;
import com.talvaFen.view.helper.DateTimeHelper;
import com.talvaFen.view.helper.SwipeRevealLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

public class RecentIMAdapter extends RealmRecyclerViewAdapter<Recent> {
    final Activity activity;
    private LayoutInflater inflater;
    /**
     * Reassigned from the controller on every bind; the delete listener reads this field when it
     * is clicked, not when it was bound.
     */
    private Realm realm;
    static final String TAG = "RecentIMAdapter";

    public RecentIMAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Fetched before any listener is set, so the delete transaction below always has a Realm
        // to run on.
        realm = RecentIMDBController.getInstance().getRealm();

        final Recent item = getItem(position);
        CardViewHolder cardHolder = (CardViewHolder) holder;

        // Shared file notes are shown by their last path segment only
        String data = item.getNote();
        // Only notes containing this prefix are split, at each backslash or slash.
        if (data.contains(ComposerActivity.BASE_URL)) {

            // "[\\\\/]" is the regex for one literal backslash or a slash.
            String dataSplit[] = data.split("[\\\\/]");
            // The last piece after splitting is kept; a note containing the prefix and ending in
            // "dir\\img.png" shows as "img.png". Because split drops trailing empty strings, a
            // note ending in a separator shows the segment before it.
            data = dataSplit[dataSplit.length - 1];
        }
        // File drops the trailing slash, so this is the CallerIP folder path on external storage;
        // a note that still holds it after the step above is cut again below.
        final String filepath = new File(Environment.getExternalStorageDirectory(), "CallerIP/").getPath();
        String stringWithoutIPAddress = null;
        if (data.contains(filepath)) {
            // The path contains slashes, so lastIndexOf is never -1 here;
            // "<storage>/CallerIP/rec.wav" becomes "rec.wav".
            stringWithoutIPAddress = data.substring(data.lastIndexOf("/") + 1);
        } else {
            stringWithoutIPAddress = data;
        }

        cardHolder.note.setText(stringWithoutIPAddress);
        cardHolder.swipeView.close(true);
        // Both counts are queried from the database on each bind, so a redraw is enough to show
        // new or read messages.
        long totalnumberofMsg = RecentIMDBController.getInstance().getTotalMessageForUser(item.getSipURL());

        long unreadMessageForUser = RecentIMDBController.getInstance().getUnreadMessageForUser(item.getSipURL());
        String displayName = item.getFromDisplayName() + "(" + unreadMessageForUser + "/" + totalnumberofMsg + ")";

        Spanned result = null;

        // Built as three parts so that only the unread count is red. For the name "Ann" with 2
        // unread of 5, the parts are "Ann(" in black, " 2 " in red and "/5)" in black, which read
        // "Ann( 2 /5)".
        SpannableStringBuilder str1 = new SpannableStringBuilder(item.getFromDisplayName() + "(");
        ForegroundColorSpan color1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.black));
        str1.setSpan(color1, 0, str1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder str2 = new SpannableStringBuilder(" " + unreadMessageForUser + " ");
        ForegroundColorSpan color2 = new ForegroundColorSpan(activity.getResources().getColor(R.color.red_500));
        str2.setSpan(color2, 0, str2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder str3 = new SpannableStringBuilder("/" + totalnumberofMsg + ")");
        // A span of its own: one span object set on two ranges keeps only the last.
        str3.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black)), 0, str3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // TextUtils.concat keeps each part's spans. The copy into a builder is what is passed to
        // the text view as a spannable buffer.
        result = (Spanned) TextUtils.concat(str1, str2, str3);
        SpannableStringBuilder finalStr = new SpannableStringBuilder(result);

        cardHolder.displayName.setText(finalStr, TextView.BufferType.SPANNABLE);

        String date = null;
        // Today and Yesterday are checked first; any other date is formatted by DateTimeHelper
        // with the "recent_time" key.
        if (DateTimeHelper.isToday(item.getDate())) {
            date = "Today";
        } else if (DateTimeHelper.isYesterday(item.getDate())) {
            date = "Yesterday";
        } else {
            date = DateTimeHelper.getUserDateTime(item.getDate(), "recent_time");
        }

        Log.e(TAG, "onBindViewHolder: " + DateTimeHelper.isToday(item.getDate()));

        cardHolder.date.setText(date);
        // Listeners are set again on every bind. This replaces the listeners of a recycled holder,
        // and each new one captures this row's item.
        cardHolder.card_books.setOnClickListener(v -> {
            activity.startActivity(ComposerActivity.createComposerIntent(activity, item.getSipURL()));
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        });

        cardHolder.delete.setOnClickListener(v -> {
            // The query reads item's SIP URL before item.deleteFromRealm, so the order matters.
            // Messages linked through recentMessages.sipURL go first and the Recent row last, all
            // in one transaction, followed by a full redraw.
            realm.executeTransaction(realm -> {
                RealmResults<MessageData> rows = realm.where(MessageData.class).
                        equalTo("recentMessages.sipURL", item.getSipURL()).findAll();
                rows.deleteAllFromRealm();
                item.deleteFromRealm();
                this.notifyDataSetChanged();
            });

        });

        cardHolder.audioCall.setOnClickListener(v -> {
            SipManager.getInstance().makeCall(item.getSipURL(), false, activity);
            // The swipe panel is closed after the call starts, so the row is not left open when
            // the user returns.
            cardHolder.swipeView.close(true);
        });

        cardHolder.videoCall.setOnClickListener(v -> {
            SipManager.getInstance().makeCall(item.getSipURL(), true, activity);
            cardHolder.swipeView.close(true);
        });
    }

    /**
     * Returns 0 until IMFragment has supplied a Realm adapter, so the list shows empty instead of
     * failing.
     */
    @Override
    public int getItemCount() {
        if (getRealmAdapter() != null) {
            return getRealmAdapter().getCount();
        }
        return 0;
    }

    /**
     * Looks up every child view once for each inflated item_books layout, so a bind does not
     * search the view tree again.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView displayName;
        public TextView note;
        public ImageView imageView;
        public RelativeLayout card_books;
        public Button delete;
        public Button audioCall;
        public Button videoCall;
        public SwipeRevealLayout swipeView;

        public CardViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.time);
            displayName = (TextView) view.findViewById(R.id.display_name);

            note = (TextView) view.findViewById(R.id.note);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            card_books = (RelativeLayout) view.findViewById(R.id.card_books);

            delete = (Button) view.findViewById(R.id.delete_button);
            audioCall = (Button) view.findViewById(R.id.audio_button);
            videoCall = (Button) view.findViewById(R.id.video_button);

            swipeView = (SwipeRevealLayout) view.findViewById(R.id.swipeView);
        }
    }

}
