/*
 * Specializes RealmModelAdapter for the Realm Recent model from the database package, forwarding
 * its constructor arguments unchanged.
 */
package com.talvaFen.view.adapters;

import android.content.Context;

import com.talvaFen.database.Recent;

import io.realm.RealmResults;

public class RealmRecentAdapter extends RealmModelAdapter<Recent> {

    public RealmRecentAdapter(Context context, RealmResults<Recent> realmResults, boolean automaticUpdate) {
        super(context, realmResults, automaticUpdate);
    }

}
