/*
 * Reads phone contacts from the contacts provider and turns them into Recent objects, names, IDs
 * and photos. One instance is kept in a static field. The Context passed to the constructor is
 * stored statically and every method reads it, so an instance must be built before the static
 * getContactNameAndPhotoUri is used. getAllContacts scans phone rows, keeps one entry per
 * digits-only number and caches the list that getLoadedContacts returns. The other lookups match
 * one number through PhoneLookup and give a placeholder image or null when nothing matches.
 */
package com.talvaFen.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.talvaFen.R;
import com.talvaFen.models.Recent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactUtils {

    public static ContactUtils instance;
    /**
     * Overwritten by each construction; when getInstance returns the existing instance, the
     * context passed to it is ignored.
     */
    public static Context context;
    /**
     * Filled by getAllContacts; an empty list counts as not loaded, so getLoadedContacts queries
     * again.
     */
    public ArrayList<Recent> allContacts;

    public ContactUtils(Context context) {
        ContactUtils.context = context;
    }


    public static ContactUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ContactUtils(context);
        }
        return instance;
    }

    public ArrayList<Recent> getLoadedContacts() {
        if (allContacts == null || allContacts.size() == 0) {
            return getAllContacts();
        }
        return allContacts;
    }

    public ArrayList<Recent> getAllContacts() {
        ArrayList<String> contactNumbers = new ArrayList<>();
        ArrayList<Recent> allContacts = new ArrayList<>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // _ID is listed twice, so by position PHOTO_THUMBNAIL_URI is column 5 and PHOTO_URI column
        // 6, which the getString calls below read.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
        };

        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        // HAS_PHONE_NUMBER is the whole selection, so only rows where that column is nonzero come
        // back, sorted by display name.
        Cursor contactsCursor = context.getContentResolver().query(uri, projection, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, null, sortOrder);

        // Any exception, a null cursor included, ends the scan; the contacts collected so far are
        // still cached and returned.
        try {
            contactsCursor.moveToFirst();
            while (!contactsCursor.isAfterLast()) {
                String contactNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String contactName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // The same _ID column is read once as an int and once as text, for the two
                // setters.
                int contactId = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                String contactIdText = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                contactNumber = removeUnnecessaryCharacters(contactNumber);

                Recent m = new Recent();
                m.setContactName(contactName);
                m.setContactNumber(contactNumber);
                m.setContactID(contactIdText);
                m.setPhoneContactID(contactId);
                m.setPhotoUri(contactsCursor.getString(5));
                m.setLargePhotoUri(contactsCursor.getString(6));
                // Duplicates are judged on the cleaned number, so the first row in name order
                // wins; two rows whose numbers both clean to 15550100 keep only the alphabetically
                // first name.
                if (!contactNumbers.contains(contactNumber))
                {
                contactNumbers.add(contactNumber);
                allContacts.add(m);}

                contactsCursor.moveToNext();
            }

            contactsCursor.close();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Replaces the cache even when the scan found nothing or stopped partway.
        this.allContacts = allContacts;
        return allContacts;
    }

    /**
     * Removes every non-digit, e.g. "+1 (555) 010-0199" becomes "15550100199"; a null number
     * throws NullPointerException.
     */
    private String removeUnnecessaryCharacters(String contact) {
        return contact.replaceAll("[\\D]", "").trim();
    }

    /**
     * Looks the number up, reads that contact's photo and returns it with 20-pixel rounded
     * corners; with no matching contact or no photo it returns the platform's
     * ic_menu_report_image.
     */
    public Bitmap getContactsPhoto(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver contentResolver = context.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        Uri photo = null;

        if (contactLookup.moveToFirst()) {
            long id = contactLookup.getLong(contactLookup.getColumnIndex(BaseColumns._ID));
            photo = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            contactLookup.close();
        } else {
            contactLookup.close();
            return BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image);
        }

        if (photo!=null)
        {
            // This overload opens the contact's thumbnail and gives null when the contact has
            // none.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, photo);
            if(inputStream!=null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return getRoundCornerBitmap(bitmap, 20);
            }else {
                return BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image);
            }
        } else{
            return BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image);
        }
    }

    /**
     * Returns the display name of the first contact that matches the number, or null when none
     * does.
     */
    public String getName(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        String userName = null;

        if (contactLookup.moveToFirst()) {
            userName = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        contactLookup.close();


        return userName;
    }
    /**
     * Same lookup as getName, but returns the contact's _ID as text, or null.
     */
    public String getContactID(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        String userId = null;

        if (contactLookup.moveToFirst()) {
            userId = contactLookup.getString(contactLookup.getColumnIndex(BaseColumns._ID));
        }
        contactLookup.close();


        return userId;
    }

    /**
     * Draws an opaque rounded rectangle the size of the source, then paints the source with
     * SRC_IN, so only pixels inside that shape stay and the corners become transparent; pixels is
     * the corner radius on both axes.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff000000;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Same lookup as getContactsPhoto, but reads the full-size display photo and does not round
     * it; misses give ic_empty_image, while an IOException during opening or reading gives null.
     */
    public Bitmap getLargeContactsPhoto(String phone) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        Uri photo = null;
        if (contactLookup.moveToFirst()) {
            long id = contactLookup.getLong(contactLookup.getColumnIndex(BaseColumns._ID));
            Uri uri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            // Appending DISPLAY_PHOTO to the contact URI addresses the large photo, which is then
            // read as a file through an asset descriptor.
            photo = Uri.withAppendedPath(uri2, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            contactLookup.close();
        } else {
            contactLookup.close();
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty_image);
        }
        if (photo != null) {
            FileInputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openAssetFileDescriptor(photo, "r").createInputStream();
                if(inputStream!=null) {
                    // Closing the stream also closes the asset file descriptor it came from.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    return bitmap;
                }else {
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty_image);
                }
            } catch (IOException e) {
                return null;
            }
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty_image);
        }
    }

    /**
     * Runs two queries on the same lookup URI, one for the display name and one for the thumbnail.
     * It relies on the static context set by the constructor.
     */
    public static Recent getContactNameAndPhotoUri(String number) {
        Recent map = new Recent();

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME
        }, null, null, null);

        if (contactLookup.moveToFirst()) {
            map.setContactName(contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
        }
        contactLookup.close();
        final int sdk = Build.VERSION.SDK_INT;
        // From Honeycomb on the third column is the thumbnail URI; before that it is _ID, so
        // setPhotoUri receives the ID text.
        String imageUri = sdk >= Build.VERSION_CODES.HONEYCOMB ?
                ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI :
                ContactsContract.PhoneLookup._ID;

        Cursor c = context.getContentResolver().query(uri, new String[]{
                BaseColumns._ID,
                ContactsContract.PhoneLookup.LOOKUP_KEY,
                imageUri
        }, null, null, null);
        // With no match, the Recent keeps only what the first query set, which may be nothing.
        if (c != null && c.moveToNext()) {
            long contactId = c.getLong(0);
            String lookupKey = c.getString(1);
            String thumbnailUri = c.getString(2);

            map.setPhotoUri(thumbnailUri);
        }
        c.close();
        return map;
    }

    /**
     * Drops the first character when the number is longer than one, e.g. "+4412" is searched as
     * "4412"; a one-character number is searched as it is.
     */
    public Recent getContactInfo(String contactNumber) {
        try {
            if (contactNumber != null && contactNumber.length() > 1) {
                contactNumber = contactNumber.substring(1, contactNumber.length());
            }
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI
            };
            Cursor cursor = context.getContentResolver().query(phoneUri, projection, null, null, null);
            // Returns null both when no contact matches and when anything throws.
            try {
                if (cursor.moveToFirst()) {
                    int idx1 = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
                    int idx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    // The number returned is the one stored for the contact, reduced to digits,
                    // not the one passed in.
                    contactNumber = cursor.getString(idx1);
                    String contactName = cursor.getString(idx);

                    Recent recent = new Recent();
                    contactNumber = removeUnnecessaryCharacters(contactNumber);
                    recent.setContactName(contactName);
                    recent.setContactNumber(contactNumber);
                    recent.setPhotoUri(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)));
                    recent.setLargePhotoUri(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                    cursor.close();
                    return recent;
                } else {
                    cursor.close();
                    return null;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

    }

}
