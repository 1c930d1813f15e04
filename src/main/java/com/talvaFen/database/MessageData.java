/*
 * Stores one chat message as a Realm object keyed by messageId, along with its text, direction,
 * read flag, date and timestamp strings, transfer flags and a link to a Recent object. Each new
 * instance creates its own random UUID key, so setMessageId is needed only when an existing id
 * must be kept.
 */
package com.talvaFen.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class MessageData extends RealmObject {

    /**
     * Marked both as indexed and as the primary key, so lookups by messageId use an index and
     * Realm rejects a second stored message with the same id.
     */
    @Index
    @PrimaryKey
    private String messageId;

    private String note;
    private boolean outgoing;
    private boolean read;
    /**
     * date, timeStamp and replyTimeStamp are free-form strings, so sorting on them in a query
     * compares text, not time.
     */
    private String date;
    private String timeStamp;
    private String replyTimeStamp;

    /**
     * isDownloaded and isUploaded are independent flags, both false on a new message.
     */
    private boolean isDownloaded;
    private boolean isUploaded;

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getReplyTimeStamp() {
        return replyTimeStamp;
    }

    public void setReplyTimeStamp(String replyTimeStamp) {
        this.replyTimeStamp = replyTimeStamp;
    }

    /**
     * Returns the same read field as getRead.
     */
    public boolean isRead() {
        return read;
    }

    private Recent recentMessages;

    /**
     * Each construction generates a fresh 36-character random UUID string, so messages built this
     * way practically never share an id unless setMessageId overrides it.
     */
    public MessageData() {
        this.messageId = UUID.randomUUID().toString();
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * On a managed message the primary key cannot be changed, so call this only before the object
     * is stored.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Recent getRecentMessages() {
        return recentMessages;
    }

    public void setRecentMessages(Recent recentMessages) {
        this.recentMessages = recentMessages;
    }
}
