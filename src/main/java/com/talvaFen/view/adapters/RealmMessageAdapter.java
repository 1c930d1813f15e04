/*
 * Specializes RealmModelAdapter for MessageData, forwarding its constructor arguments unchanged.
 */
package com.talvaFen.view.adapters;

import android.content.Context;

import com.talvaFen.database.MessageData;

import io.realm.RealmResults;

public class RealmMessageAdapter extends RealmModelAdapter<MessageData> {

    public RealmMessageAdapter(Context context, RealmResults<MessageData> realmResults, boolean automaticUpdate) {
        super(context, realmResults, automaticUpdate);
    }
}
