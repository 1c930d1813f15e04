/*
 * Holds one contact's data as a mutable, serializable bean: name, number, a numeric and a string
 * identifier, two photo URIs, two flags and a jid, each reached through a plain getter and setter.
 */
package com.talvaFen.models;

import java.io.Serializable;

public class ContactItem implements Serializable {
    String contactName;
    String contactNumber;
    /**
     * Unlike contactID below, this identifier is an int, so it reads 0 until set, while the String
     * fields stay null.
     */
    int phoneContactID;
    String contactID;
    /**
     * Both photo URIs are kept as raw strings and are not parsed or checked here.
     */
    String photoUri;
    String largePhotoUri;
    /**
     * Both flags default to false; the setters drop the is prefix, as in setSynced writing
     * isSynced.
     */
    boolean isSynced;
    boolean isRoaster;
    String jid;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public int getPhoneContactID() {
        return phoneContactID;
    }

    public void setPhoneContactID(int phoneContactID) {
        this.phoneContactID = phoneContactID;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getLargePhotoUri() {
        return largePhotoUri;
    }

    public void setLargePhotoUri(String largePhotoUri) {
        this.largePhotoUri = largePhotoUri;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public boolean isRoaster() {
        return isRoaster;
    }

    public void setRoaster(boolean roaster) {
        isRoaster = roaster;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
