/*
 * Standalone single-method callback that, unlike most listeners here, does not extend
 * BaseUIListener.
 */
package com.talvaFen.listener;

public interface VideoCallListener {
    void updateVideoCall();
}
