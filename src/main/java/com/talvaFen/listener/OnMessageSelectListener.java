/*
 * Callback handing the implementer a list of selected MessageData items.
 */
package com.talvaFen.listener;

import com.talvaFen.database.MessageData;

import java.util.ArrayList;

public interface OnMessageSelectListener {
    void selectedMessage(ArrayList<MessageData> message);
}
