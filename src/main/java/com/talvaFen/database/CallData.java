/*
 * Holds one call record as a Realm-persisted object: session id, caller and callee identifiers,
 * status text, start, end and update times, recording details, media playback progress and a set
 * of boolean call-state flags. Records are keyed by uuid, while groupUUID, parentID, isMain and
 * childCount are plain stored values rather than Realm links, so nothing in this class ties one
 * record to another. A record is either filled in one step through the full constructor or built
 * empty and then filled through setters. No method computes or checks a value, so every rule about
 * valid combinations lies with the code that writes these objects.
 */
package com.talvaFen.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Because the class extends RealmObject, Realm stores each field as a column. Once an instance is
 * managed, its getters and setters read and write the database row, must run on the thread that
 * owns the Realm, and its setters must be called inside a write transaction.
 */
public class CallData extends RealmObject {

    /**
     * uuid is the primary key, so Realm rejects a second stored record with the same value. A
     * managed object's key cannot be changed through setUuid, so set it before the object is
     * copied into the Realm.
     */
    @PrimaryKey
    private String uuid;
    /**
     * When the empty constructor is used, this and every other int or long field start at 0, the
     * booleans at false, and the String and Date fields at null.
     */
    private long sessionId;

    private String groupUUID;
    private String callerID;
    private String calleeID;
    private String callStatus;

    private boolean videoCall;
    private boolean hasRecording;
    /**
     * Kept as its own column, separate from recordIsVideo below; each has its own accessor pair,
     * and writing one never changes the other.
     */
    private boolean isVideoRecording;
    private String recordingFilePath;

    /**
     * Stored as a plain string, so Realm does not check that it matches the uuid of any existing
     * record.
     */
    private String parentID;
    private boolean isSelectable;
    private boolean isSelected;

    private boolean isMediaPlaying;
    /**
     * Both durations are unchecked ints, so nothing keeps currentMediaDuration within 0 and
     * totalMediaDuration.
     */
    private int totalMediaDuration;
    private int currentMediaDuration;

    /**
     * start, end and updatedAt may each be null, and nothing requires start to come before end.
     */
    private Date start;
    private Date end;
    private Date updatedAt;

    private boolean isMain;
    private int childCount;
    private boolean read;

    private boolean holdState;
    private boolean sessionState;
    private boolean outgoing;
    private boolean conferenceState;
    private boolean receiveCallState;
    private boolean isReferCall;
    /**
     * An int column that is independent of the long sessionId above; neither is derived from the
     * other.
     */
    private int originalId;

    private boolean existEarlyMedia;
    private boolean recordIsVideo;

    private boolean hasAudio;
    private String callee;
    private String displayName;

    private String audio;
    private String thumbnail;
    private String addressBookName;

    /**
     * Realm needs this public no-argument constructor to build instances. Objects made with it
     * carry a null uuid until setUuid is called, and that must happen before they are stored.
     */
    public CallData() {
    }

    /**
     * Copies all 37 arguments into the matching fields with no checks. Many neighbouring
     * parameters share a type, for example the five booleans from holdState to isReferCall, so
     * swapping two of them still compiles and silently stores the wrong flags. The result stays
     * unmanaged until it is copied into a Realm, and until then its setters change only memory.
     */
    public CallData(String uuid, long sessionId, String groupUUID,
                    String callerID, String calleeID, String callStatus, boolean videoCall,
                    boolean hasRecording, boolean isVideoRecording, String recordingFilePath,
                    String parentID, boolean isSelectable, boolean isSelected, boolean isMediaPlaying,
                    int totalMediaDuration, int currentMediaDuration, Date start, Date end, Date updatedAt,
                    boolean isMain, int childCount, boolean read, boolean holdState, boolean sessionState,
                    boolean outgoing, boolean conferenceState, boolean receiveCallState, boolean isReferCall,
                    int originalId, boolean existEarlyMedia, boolean recordIsVideo, boolean hasAudio,
                    String callee, String displayName ,String audio, String thumbnail, String addressBookName) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.groupUUID = groupUUID;
        this.callerID = callerID;
        this.calleeID = calleeID;
        this.callStatus = callStatus;
        this.videoCall = videoCall;
        this.hasRecording = hasRecording;
        this.isVideoRecording = isVideoRecording;
        this.recordingFilePath = recordingFilePath;
        this.parentID = parentID;
        this.isSelectable = isSelectable;
        this.isSelected = isSelected;
        this.isMediaPlaying = isMediaPlaying;
        this.totalMediaDuration = totalMediaDuration;
        this.currentMediaDuration = currentMediaDuration;
        this.start = start;
        this.end = end;
        this.updatedAt = updatedAt;
        this.isMain = isMain;
        this.childCount = childCount;
        this.read = read;
        this.holdState = holdState;
        this.sessionState = sessionState;
        this.outgoing = outgoing;
        this.conferenceState = conferenceState;
        this.receiveCallState = receiveCallState;
        this.isReferCall = isReferCall;
        this.originalId = originalId;
        this.existEarlyMedia = existEarlyMedia;
        this.recordIsVideo = recordIsVideo;
        this.hasAudio = hasAudio;
        this.callee = callee;
        this.displayName = displayName;
        this.audio = audio;
        this.thumbnail = thumbnail;
        this.addressBookName = addressBookName;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Only takes effect on an unmanaged object, as described at the uuid field.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getGroupUUID() {
        return groupUUID;
    }

    public void setGroupUUID(String groupUUID) {
        this.groupUUID = groupUUID;
    }

    public String getCallerID() {
        return callerID;
    }

    public void setCallerID(String callerID) {
        this.callerID = callerID;
    }

    public String getCalleeID() {
        return calleeID;
    }

    public void setCalleeID(String calleeID) {
        this.calleeID = calleeID;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public boolean isHasRecording() {
        return hasRecording;
    }

    public void setHasRecording(boolean hasRecording) {
        this.hasRecording = hasRecording;
    }

    /**
     * Reads the isVideoRecording field. The recordIsVideo flag is read through isRecordIsVideo
     * instead.
     */
    public boolean isVideoRecording() {
        return isVideoRecording;
    }

    /**
     * Writes only isVideoRecording and leaves videoCall and recordIsVideo untouched.
     */
    public void setVideoRecording(boolean videoRecording) {
        isVideoRecording = videoRecording;
    }

    public String getRecordingFilePath() {
        return recordingFilePath;
    }

    public void setRecordingFilePath(String recordingFilePath) {
        this.recordingFilePath = recordingFilePath;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * The selection flags isSelectable and isSelected are independent; neither setter checks or
     * changes the other.
     */
    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * isMediaPlaying is not tied to the duration fields, so playback state and position must be
     * updated separately.
     */
    public boolean isMediaPlaying() {
        return isMediaPlaying;
    }

    public void setMediaPlaying(boolean mediaPlaying) {
        isMediaPlaying = mediaPlaying;
    }

    public int getTotalMediaDuration() {
        return totalMediaDuration;
    }

    public void setTotalMediaDuration(int totalMediaDuration) {
        this.totalMediaDuration = totalMediaDuration;
    }

    public int getCurrentMediaDuration() {
        return currentMediaDuration;
    }

    public void setCurrentMediaDuration(int currentMediaDuration) {
        this.currentMediaDuration = currentMediaDuration;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the stored isMain flag as it is; it is not computed from parentID or childCount.
     */
    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public int getChildCount() {
        return childCount;
    }

    /**
     * childCount is written directly and is not recounted from other records.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHoldState() {
        return holdState;
    }

    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }

    public boolean isSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isConferenceState() {
        return conferenceState;
    }

    public void setConferenceState(boolean conferenceState) {
        this.conferenceState = conferenceState;
    }

    public boolean isReceiveCallState() {
        return receiveCallState;
    }

    public void setReceiveCallState(boolean receiveCallState) {
        this.receiveCallState = receiveCallState;
    }

    /**
     * Returns the isReferCall field.
     */
    public boolean isReferCall() {
        return isReferCall;
    }

    public void setReferCall(boolean referCall) {
        isReferCall = referCall;
    }

    public int getOriginalId() {
        return originalId;
    }

    /**
     * Any int is accepted, including 0, which is also the value of an unset originalId.
     */
    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }

    public boolean isExistEarlyMedia() {
        return existEarlyMedia;
    }

    public void setExistEarlyMedia(boolean existEarlyMedia) {
        this.existEarlyMedia = existEarlyMedia;
    }

    public boolean isRecordIsVideo() {
        return recordIsVideo;
    }

    /**
     * Changes only recordIsVideo, leaving isVideoRecording as it was.
     */
    public void setRecordIsVideo(boolean recordIsVideo) {
        this.recordIsVideo = recordIsVideo;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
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
}
