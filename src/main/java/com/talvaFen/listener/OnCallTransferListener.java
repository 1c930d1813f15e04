/*
 * Callback contract for transfer progress per session id: started, ringing, success, or failure
 * with status text and code.
 */
package com.talvaFen.listener;

public interface OnCallTransferListener extends BaseUIListener {
    void onCallTransferSuccess(long sessionId);
    void onCallTransferFailed(long sessionId, String status_text, int code);
    void onCallTransferRinging(long sessionId);
    void onCallTransferStarted(long s);
}
