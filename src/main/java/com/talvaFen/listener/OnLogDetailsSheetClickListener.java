/*
 * Single callback that hands a filter string to the implementer.
 */
package com.talvaFen.listener;

public interface OnLogDetailsSheetClickListener {
    void onSheetClickListener(String filter);
}
