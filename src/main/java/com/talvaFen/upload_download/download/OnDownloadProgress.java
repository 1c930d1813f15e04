package com.talvaFen.upload_download.download;

/*
 * Interface to update all registered listeners with progress made
 */

public interface OnDownloadProgress {
    /**
     * Receives whole percentages, computed as bytes read times 100 over content length.
     */
    void onProgressUpdate(long percentage);

}
