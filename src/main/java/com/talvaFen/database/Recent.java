/*
 * Keeps one recent-contact record in Realm, with one row per SIP URL. Because sipURL is the
 * primary key, copyToRealmOrUpdate replaces an existing row that has the same sipURL instead of
 * adding a second one. Each instance also gets its own random subscribeID when it is built. The
 * date text decides the order of the list that getRecents returns.
 */
package com.talvaFen.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class Recent extends RealmObject {
    private String basicState;
    private String subscribeID;
    private String fromDisplayName;
    private String from;
    private String to;
    private String note;
    /**
     * Only one Recent can exist per sipURL, so findRecentDuplicate returns at most one row, and
     * addOrUpdateRecent overwrites every field of that row with the values from the passed object.
     */
    @PrimaryKey
    private String sipURL;
    private String thumbnail;
    private String addressBookName;
    private String user;
    /**
     * Stored as text. getRecents sorts on it descending, so the order follows the string comparison
     * of this value.
     */
    private String date;

    public String getBasicState() {
        return basicState;
    }

    public void setBasicState(String basicState) {
        this.basicState = basicState;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    /**
     * A new Recent gets a random UUID string as its subscribeID. setSubscribeID can replace that
     * value, for example when an existing ID is copied in.
     */
    public Recent() {
        this.subscribeID = UUID.randomUUID().toString();
    }

    public void setSubscribeID(String subscribeID) {
        this.subscribeID = subscribeID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSipURL() {
        return sipURL;
    }

    public void setSipURL(String sipURL) {
        this.sipURL = sipURL;
    }

    public String getSubscribeID() {
        return subscribeID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAddressBookName() {
        return addressBookName;
    }

    public void setAddressBookName(String addressBookName) {
        this.addressBookName = addressBookName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
