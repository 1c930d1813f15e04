/*
 * UI listener with two callbacks: a bare new-message signal and typing text.
 */
package com.talvaFen.listener;

public interface OnNewMessageListener extends BaseUIListener {
    void onNewMessage();
    void onTyping(String message);
}
