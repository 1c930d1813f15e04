/*
 * Callback for a list item click, passing its position and message text.
 */
package com.talvaFen.listener;

public interface OnLogListClickListener {
    void onItemClick(int position, String message);
}
