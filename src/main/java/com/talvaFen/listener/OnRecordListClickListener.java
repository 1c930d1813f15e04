/*
 * Callback receiving only the position of a clicked entry in a list.
 */
package com.talvaFen.listener;

public interface OnRecordListClickListener {
    void onRecordListClickListener(int position);
}
