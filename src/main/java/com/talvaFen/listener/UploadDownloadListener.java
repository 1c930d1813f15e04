/*
 * UI listener for progress callbacks; each receives the DownloadTask or UploadDownloadTask object
 * itself rather than a plain number.
 */
package com.talvaFen.listener;

import com.talvaFen.upload_download.download.DownloadTask;
import com.talvaFen.view.helper.UploadDownloadTask;

public interface UploadDownloadListener extends BaseUIListener {
    void onDownloadProgress(DownloadTask task);
    void onUploadProgress(UploadDownloadTask task);
}
