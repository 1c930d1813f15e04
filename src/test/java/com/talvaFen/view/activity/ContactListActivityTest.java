/*
 * A fake contacts provider is registered under the platform contacts authority. The tab bar's
 * phonebook button then opens ContactListActivity, which loads two phone rows. Typing in its
 * search narrows the list to one contact, and picking it finishes with RESULT_OK. That result is
 * handed back to the tab bar, whose dial pad must show the number with its formatting stripped.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    /** The phone's contact store, answering phone-number queries as the platform's provider does. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each entry is a display name and a number. The numbers are written with spaces,
         * parentheses and a plus sign, as phones store them.
         */
        static final String[][] ROWS = {{"Alice", "+1 (555) 010-0001"}, {"Bob", "555 010 0002"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor with exactly the requested columns. NUMBER, DISPLAY_NAME and _ID are
            // filled per row, with _ID a 1-based string, and any other column is null. Selection,
            // args and order are ignored, so every query returns both rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 0; id < ROWS.length; id++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = column.equals(Phone.NUMBER) ? ROWS[id][1] : column.equals(Phone.DISPLAY_NAME) ? ROWS[id][0]
                            : column.equals(Phone._ID) ? String.valueOf(id + 1) : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. Between tries, idle() lets
     * work posted to the main looper run. It fails only if the condition is still false after the
     * last try.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aPickedContactsNumberFillsTheDialPad() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Created under ContactsContract.AUTHORITY, PhoneContacts answers the contact queries that
        // the screen sends through the content resolver.
        Robolectric.buildContentProvider(PhoneContacts.class).create(info);
        ActivityController<TabbarActivity> tabs = TestSupport.loggedInTabs();

        tabs.get().findViewById(R.id.btn_phonebook).performClick();
        // Peeking leaves the intent in place for follow and keeps it so the result can later be
        // delivered against this request.
        Intent request = shadowOf(tabs.get()).peekNextStartedActivity();
        ContactListActivity contacts = follow(tabs.get(), ContactListActivity.class).get();
        ListView list = contacts.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        ((Filterable) list.getAdapter()).getFilter();
        assertEquals(2, list.getAdapter().getCount());   // the rows stay until a filter's results are in
        ((EditText) contacts.findViewById(R.id.search)).setText("bo");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // "bo" matches only "Bob", so position 0 is Bob. Clicking it finishes the screen with
        // RESULT_OK.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());

        shadowOf(tabs.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        // Bob's "555 010 0002" reaches the dial pad as "5550100002", with the spaces removed.
        assertEquals("5550100002", ((TextView) tabs.get().findViewById(R.id.phonedialpad)).getText().toString());
    }
}
