/*
 * Single callback with no arguments, so implementers get no message data from it.
 */
package com.talvaFen.listener;

public interface OnMessageLongClickListener {
    void messageClickMenuBar();
}
