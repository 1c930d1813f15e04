/*
 * UI listener receiving a boxed Boolean state, which the language allows to be null.
 */
package com.talvaFen.listener;

public interface OnNetworkStateListener extends BaseUIListener {
    void onNetWorkChange(Boolean state);
}
