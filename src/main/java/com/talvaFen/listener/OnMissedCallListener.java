/*
 * UI listener with one callback that takes no arguments.
 */
package com.talvaFen.listener;

public interface OnMissedCallListener extends BaseUIListener{
    void onMissedCall();
}
