/*
 * UI listener with success and failure callbacks, each carrying reason text, numeric code and call
 * id.
 */
package com.talvaFen.listener;

public interface OnRegistrationListener extends BaseUIListener{
    void onRegisterSuccess(String reason, int code, String callId);
    void onRegisterFailure(String reason, int code, String callId);
}
