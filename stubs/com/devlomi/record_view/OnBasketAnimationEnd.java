// Replacement for the unserved com.devlomi record-view library: called once a cancelled
// recording has been thrown away.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
