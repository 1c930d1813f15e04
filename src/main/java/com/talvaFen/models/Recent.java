/*
 * Carries the same nine fields as ContactItem, with the same names and types, in a mutable
 * serializable bean that exposes one getter and one setter per field.
 */
package com.talvaFen.models;

import java.io.Serializable;

/**
 * Fields are package-private, so code in com.talvaFen.models can read or write them without the
 * accessors.
 */
public class Recent implements Serializable {
    String contactName;
    String contactNumber;
    /**
     * An int, so it reads 0 until set, while the String contactID stays null.
     */
    int phoneContactID;
    String contactID;
    String photoUri;
    String largePhotoUri;
    /**
     * Both flags start false; the setters drop the is prefix, so setRoaster writes isRoaster.
     */
    boolean isSynced;
    boolean isRoaster;
    /**
     * The jid defaults to null and is stored exactly as given.
     */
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
