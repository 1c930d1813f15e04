/*
 * Holds a session id, which starts at -1 for idle, plus connected, hold and video flags with plain
 * accessors; Line extends it, and Line.reset returns all four to these defaults.
 */
package com.talvaFen.util;

/**
 * One SIP session as the call screens see it. An idle session has id -1.
 */
public class Session {
    /**
     * True once the call is connected; MyApplication sets it in connected and Line.reset clears
     * it.
     */
    public boolean mSessionState = false;
    private long sessionId = -1;
    private boolean holdState = false;
    private boolean videoState = false;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public boolean getSessionState() {
        return mSessionState;
    }

    public void setSessionState(boolean state) {
        mSessionState = state;
    }

    public boolean getHoldState() {
        return holdState;
    }

    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }

    public boolean getVideoState() {
        return videoState;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }
}
