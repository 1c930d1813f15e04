/*
 * Callback contract reporting a session's status code and text, plus a video refresh.
 */
package com.talvaFen.listener;

public interface OnCallListener extends BaseUIListener{

    void onCallStatus(long sessionId, int statusCode, String statusText);

    void updateVideo();
}
