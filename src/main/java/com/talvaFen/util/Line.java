package com.talvaFen.util;

/**
 * One of MyApplication's call lines: a session plus what the call log needs when it ends.
 */
public class Line extends Session {
    private boolean recvCallState = false;
    private boolean outgoing = false;
    private boolean userHangup = false;
    private String remote;
    private long startedAt;
    private String recordingPath;

    /** Answered, by either side: the session state that MyApplication sets on connecting. */
    public boolean isConnected() {
        return getSessionState();
    }

    public boolean getRecvCallState() {
        return recvCallState;
    }

    public void setRecvCallState(boolean recvCallState) {
        this.recvCallState = recvCallState;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isUserHangup() {
        return userHangup;
    }

    public void setUserHangup(boolean userHangup) {
        this.userHangup = userHangup;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    /** When the call began, or was connected, on the monotonic clock (SystemClock.elapsedRealtime). */
    public long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public String getRecordingPath() {
        return recordingPath;
    }

    public void setRecordingPath(String recordingPath) {
        this.recordingPath = recordingPath;
    }

    /** Back to idle: no session (-1), no call state. */
    public void reset() {
        setSessionId(-1);
        setSessionState(false);
        setHoldState(false);
        setVideoState(false);
        recvCallState = false;
        outgoing = false;
        userHangup = false;
        remote = null;
        startedAt = 0;
        recordingPath = null;
    }
}
