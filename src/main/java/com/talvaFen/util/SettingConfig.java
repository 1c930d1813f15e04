/*
 * Both methods use one private preferences file: getUniqueID reads or creates the id, and
 * setUserInfo overwrites the saved account fields in a single asynchronous apply.
 */
package com.talvaFen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's unique id (made once and kept) and the last account handed to the SDK.
 */
public class SettingConfig {
    private static final String PREFS = "SETTING_CONFIG";

    public static String getUniqueID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("uniqueID", null);
        // The first call makes a random UUID and saves it; later calls return that same saved
        // value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uniqueID", id).apply();
        }
        return id;
    }

    public static void setUserInfo(Context context, UserInfo user) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("userName", user.getUserName())
                .putString("userDomain", user.getUserDomain())
                .putString("sipServer", user.getSipServer())
                .putInt("sipPort", user.getSipPort())
                .putInt("transType", user.getTransType())
                .apply();
    }
}
