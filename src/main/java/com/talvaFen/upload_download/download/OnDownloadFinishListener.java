package com.talvaFen.upload_download.download;

/*
 * Interface to update all listeners on a download completion
 */

public interface OnDownloadFinishListener {
    /**
     * Called on the main thread once the background download work ends.
     */
    void  onFinished(boolean isDownloaded);
}
