/*
 * Declares a UI listener callback that receives a JSON object and a string.
 */
package com.talvaFen.upload_download;

import com.talvaFen.listener.BaseUIListener;

import org.json.JSONObject;

public interface OnResponse extends BaseUIListener {
    void onResponse(JSONObject object, String s);

}
