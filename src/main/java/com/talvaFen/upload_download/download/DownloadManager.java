/*
 * Runs queued file downloads one at a time and reports their results to stored messages and UI
 * listeners. addTask queues a DownloadTask unless one with the same timeStamp is already queued.
 * requestNewDownload then starts the earliest task not marked downloaded, but only while no
 * download is running. startDownload passes the task's filepath to DownloadData, whose callbacks
 * store progress on the task, notify UploadDownloadListener instances, write the result to the
 * matching MessageData, then start the next task and drop the finished one.
 */
package com.talvaFen.upload_download.download;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.UploadDownloadListener;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.upload_download.MultipartRequest;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadManager {
    private static DownloadManager instance = null;
    public static final String TAG = "DownloadManager";
    /**
     * Static queue that addTask's duplicate check and getProgress search; a task stays here from
     * addTask until its finish callback removes it.
     */
    private static ArrayList<DownloadTask> allDownloadTask = new ArrayList<>();
    /**
     * Set just before startDownload and cleared in the finish callback; while it is set,
     * requestNewDownload returns at once, so this manager runs at most one DownloadData at a time.
     */
    private boolean isDownloadInProgress = false;
    MultipartRequest.MultipartProgressListener multipartProgressListener;

    private DownloadManager() {
        handleSSLHandshake();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        if (allDownloadTask == null) {
            allDownloadTask = new ArrayList<>();
        }

        // Only a matching timeStamp still in the queue blocks the add, so once a download ends and
        // its task is removed, the same timeStamp can be queued again.
        boolean taskExecuted = false;
        for (int i = 0; i < allDownloadTask.size(); i++) {
            DownloadTask downloadTask = allDownloadTask.get(i);
            if (downloadTask.timeStamp.equals(task.timeStamp)) {
                taskExecuted = true;
                break;
            }
        }

        if (!taskExecuted) {
            allDownloadTask.add(task);
            Log.e("allupload task---", "" + allDownloadTask.size());
            requestNewDownload();
        }

    }

    private void requestNewDownload() {
        if (isDownloadInProgress) {
            return;
        }

        if (allDownloadTask.size() == 0) {
            return;
        }

        // Scans in insertion order and starts only the first task not marked downloaded.
        for (int i = 0; i < allDownloadTask.size(); i++) {
            final DownloadTask downloadTask = allDownloadTask.get(i);
            if (!downloadTask.isDownloaded) {
                isDownloadInProgress = true;
                startDownload(downloadTask);
                break;
            }
        }

    }

    private void startDownload(DownloadTask task) {

        Log.e(TAG, "startDownload: " + task.toString() + "---allDownloadTask---" + allDownloadTask.size()+ "---isDownloadinProgress--"+  isDownloadInProgress +"--isDownloaded--"+  task.isDownloaded  +"----URL---"+task.filepath);

        // The first lambda is the OnDownloadProgress callback and the second the
        // OnDownloadFinishListener; DownloadData calls them from onProgressUpdate and
        // onPostExecute.
        new DownloadData(task.filepath, percent -> {
            // Kept on the task so getProgress can report it for the message later.
            task.percent = percent;
            MyApplication.getInstance().runOnUiThread(() -> {
                for (UploadDownloadListener listener : MyApplication.getInstance().getUIListeners(UploadDownloadListener.class)) {
                    listener.onDownloadProgress(task);
                }
            });
            Log.e(TAG, "startDownload: " + percent);
        }, isDownloadFinished -> {
            // The finish callback marks the stored message with the same timeStamp as downloaded,
            // or not, as the download ended.
            task.isDownloaded = isDownloadFinished;
            // Exceptions inside the transaction are printed and not rethrown, so the steps after
            // it still run and the queue keeps moving.
            RecentIMDBController.getInstance().getRealm().executeTransaction(realm -> {
                try {
                    MessageData messageData = realm.where(MessageData.class).equalTo("timeStamp", task.timeStamp).findFirst();
                    if (messageData != null) {
                        messageData.setDownloaded(isDownloadFinished);
                        realm.copyToRealmOrUpdate(messageData);
                    }

                    // A failed download changes no message, so no row is redrawn; a redraw would
                    // bind the row and queue it again at once.
                    if (isDownloadFinished) MyApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (UploadDownloadListener listener : MyApplication.getInstance().getUIListeners(UploadDownloadListener.class)) {
                                listener.onDownloadProgress(task);
                            }
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
            // Must be cleared before requestNewDownload, which would otherwise return at once and
            // leave the queue stalled.
            isDownloadInProgress = false;
            requestNewDownload();
            // DownloadTask does not override equals, so contains and remove match only this same
            // object.
            if (allDownloadTask.contains(task)) {
                allDownloadTask.remove(task);
            }
            Log.e(TAG, "startDownload: " + task.toString() + "---allDownloadTask---" + allDownloadTask.size()+ "---isDownloadinProgress--"+  isDownloadInProgress +"--isDownloaded--"+  task.isDownloaded  +"----URL---"+task.filepath );

        }).execute();
    }

    /**
     * Returns the stored percent of the queued task whose timeStamp matches the message. It
     * returns 0 when none does, which includes a task that has finished and left the queue.
     */
    public float getProgress(MessageData message) {
        if (allDownloadTask == null ||allDownloadTask.size() == 0) {
            return 0;
        }
        for (int i = 0; i < allDownloadTask.size(); i++) {
            DownloadTask downloadTask = allDownloadTask.get(i);
            if (downloadTask.timeStamp.equals(message.getTimeStamp())) {
                Log.e("upload task progreess", "--percent --" + downloadTask.percent);
                return downloadTask.percent;
            }
        }
        return 0;

    }

    /**
     * Sets the default socket factory for https connections, keeping the platform's certificate checks
     */
    @SuppressLint("TrulyRandom")
    public void handleSSLHandshake() {
        // If building the context fails, the exception is dropped and the earlier default factory
        // stays in place.
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
