/*
 * Callback for a list item click, passing its position, message text and type.
 */
package com.talvaFen.listener;

public interface OnLogDetailsListClickListener {
    void onItemClick(int position, String message, String type);
}
