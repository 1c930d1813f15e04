/*
 * Queues file uploads and runs them one at a time through MultipartRequest, then turns each
 * uploaded file into a chat message. addTask stores a task unless one with the same timeStamp is
 * already listed, and then calls requestNewUpload, which starts the first task not marked
 * uploaded. When the server answers, startupload sends the file's URL with
 * getPortSIPSDK().sendOutOfDialogMessage and records the URL on the matching MessageData in Realm.
 * It then notifies UploadDownloadListener instances on the UI thread, and upload progress is
 * published the same way through task.percent. The shared instance is kept in a static field and
 * sets a TLS socket factory as the HttpsURLConnection default when first created.
 */
package com.talvaFen.upload_download;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.volley.Response;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.UploadDownloadListener;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.activity.ComposerActivity;
import com.talvaFen.view.helper.UploadDownloadTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {
    public static final String TAG = "Manager";
    /**
     * Created on the first getInstance call and held statically, so the task list outlives any
     * single screen.
     */
    private static Manager instance;
    /**
     * Successful tasks stay here with isUploaded set, so getProgress still reports them and
     * addTask still treats their timeStamp as a duplicate.
     */
    private ArrayList<UploadDownloadTask> allTask;
    private boolean isUploadInProgress = false;

    public static Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }


    private Manager() {
        // Runs once, because the constructor is private and getInstance only creates the instance
        // when none exists.
        handleSSLHandshake();
    }

    public void addTask(UploadDownloadTask uploadDownloadTask) {
        if (allTask == null) {
            allTask = new ArrayList<>();
        }
        boolean isAlreadyExist = false;
        for (int i = 0; i < allTask.size(); i++) {

            // timeStamp is the task's identity: adding the same message again while it is still
            // listed does nothing.
            if (allTask.get(i).timeStamp.equals(uploadDownloadTask.timeStamp)) {
                isAlreadyExist = true;
                break;
            }
        }
        if (!isAlreadyExist) {
            allTask.add(uploadDownloadTask);

            Log.e("allupload task---", allTask.size() + "");
            // Starts work only if nothing is in flight; otherwise the task waits until the current
            // upload's callback calls requestNewUpload.
            requestNewUpload();
        }

    }

    /**
     * isUploadInProgress keeps at most one request in flight. The first task not yet uploaded is
     * chosen. A failed task leaves the queue, so the next one goes; its message is queued again
     * when it is shown.
     */
    private void requestNewUpload() {
        if (isUploadInProgress) {
            return;
        }
        if (allTask.size() == 0) {
            return;
        }
        // Scans in insertion order, so uploads go first come, first served.
        for (int i = 0; i < allTask.size(); i++) {

            UploadDownloadTask task = allTask.get(i);
            if (!task.isUploaded) {
                isUploadInProgress = true;
                startupload(task);
                break;
            }
        }
    }


    /**
     * Returns the percent last written by the progress callback for the task with the matching
     * timeStamp. It returns 0 when no task matches, including after a failed task has been
     * removed.
     */
    public float getProgress(MessageData messageData) {
        if (allTask != null && allTask.size() != 0) {
            for (int i = 0; i < allTask.size(); i++) {
                UploadDownloadTask task = allTask.get(i);
                if (task.timeStamp.equals(messageData.getTimeStamp())) {
                    Log.e("upload task progreess", "--percent --" + task.percent);
                    return task.percent;
                }
            }

        }
        return 0;

    }


    private void startupload(UploadDownloadTask task) {

        if (allTask.size() == 0) {
            return;
        }


        String fileName;
        String filepath = task.filepath;
        // Example: "/storage/rec/a1.3gp" gives "a1.3gp". A path without '/' is used whole, and
        // split drops trailing empty strings, so "a/b/" gives "b".
        String[] parts = filepath.split("/");
        fileName = parts[parts.length - 1];


        Map<String, String> headers = new HashMap<>();
        headers.put("filename", fileName);
        // The same filename and filedir values also go into the form fields that MultipartRequest
        // builds.
        headers.put("filedir", "/audiocall/admin_2018-06-20/");
        MultipartRequest multipartRequest = new MultipartRequest(ComposerActivity.BASE_URL + "admin/file/save", filepath, fileName, "any_file", Response.class, headers,
                (Response.Listener<JSONObject>) object -> {
                    // Clearing the flag and starting the next upload before the message is sent
                    // lets the next file upload while this one is still being processed.
                    isUploadInProgress = false;
                    task.isUploaded = true;
                    requestNewUpload();
                    // If the response lacks "path", getString throws and the exception is only
                    // logged. The task already counts as uploaded, but no message is sent and
                    // Realm is not updated.
                    try {
                        Log.d(TAG, "volleyOnResponse: " + object.getString("path"));

                        try {

                            byte[] rawMessage;
                            // The message body is the file URL, optionally followed by markers.
                            // With a reply it is URL + "~~~" + replyTimeStamp + "####" +
                            // replyTimeStamp. With the advanced keyboard layout setting it is URL
                            // + "####" + timeStamp. Otherwise it is the bare URL.
                            if (task.replyTimeStamp != null && !task.replyTimeStamp.isEmpty()) {
                                rawMessage = (ComposerActivity.BASE_URL + object.getString("path") + "~~~" + task.replyTimeStamp + "####" + task.replyTimeStamp).getBytes();

                            } else if (new SharedData(MyApplication.getInstance().getApplicationContext()).getKeyboardLayoutAdvance()) {
                                rawMessage = (ComposerActivity.BASE_URL + object.getString("path") + "####" + task.timeStamp).getBytes();
                            } else {
                                rawMessage = (ComposerActivity.BASE_URL + object.getString("path")).getBytes();
                            }

                            // The length passed is the byte count of the encoded message.
                            MyApplication.getInstance().getPortSIPSDK().sendOutOfDialogMessage(task.to, "text", "plain",
                                    false, rawMessage, rawMessage.length);
                            Log.d(TAG, "uploadCompleted: " + new String(rawMessage));


                            RecentIMDBController.getInstance().getRealm().executeTransaction(realm -> {
                                try {
                                    // Finds the stored message by the same timeStamp used to
                                    // dedupe tasks; if none is found, only the listeners are
                                    // notified.
                                    MessageData messageData = realm.where(MessageData.class).equalTo("timeStamp", task.timeStamp).findFirst();
                                    Log.d(TAG, "uploadCompleted: " + ComposerActivity.BASE_URL + object.getString("path"));

                                    if (messageData != null) {
                                        messageData.setNote(ComposerActivity.BASE_URL + object.getString("path"));
                                        messageData.setUploaded(true);
                                        realm.copyToRealmOrUpdate(messageData);
                                    }

                                    // Listeners receive the task with isUploaded already set to
                                    // true.
                                    MyApplication.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (UploadDownloadListener uploadDownloadListener : MyApplication.getInstance().getUIListeners(UploadDownloadListener.class)) {
                                                uploadDownloadListener.onUploadProgress(task);
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            Log.d(TAG, "volleyOnResponse: " + error.toString());
            // On error the task stays unuploaded and leaves the queue.
            isUploadInProgress = false;
            allTask.remove(task);
            requestNewUpload();
        }, (transferred, prog) -> {
            Log.e("Progress--", prog + "");

            // This is the value getProgress returns. It is written on the thread that writes the
            // request body, and listeners are then notified on the UI thread.
            task.percent = prog;
            MyApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (UploadDownloadListener uploadDownloadListener : MyApplication.getInstance().getUIListeners(UploadDownloadListener.class)) {
                        uploadDownloadListener.onUploadProgress(task);
                    }
                }
            });


        });


        // Queued with tag "files"; the body bytes, and so the progress callbacks, are produced
        // only when the queue sends the request.
        MyApplication.getInstance().addToRequestQueue(multipartRequest, "files");

    }

    @SuppressLint("TrulyRandom")
    private void handleSSLHandshake() {
        try {
            // Null key and trust managers make init use the platform defaults. The resulting
            // factory becomes the default for new HttpsURLConnection instances, and any failure
            // leaves the previous default in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

}
