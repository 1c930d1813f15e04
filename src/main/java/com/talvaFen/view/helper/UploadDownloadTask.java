package com.talvaFen.view.helper;

/**
 * One file upload of a chat message: the upload counterpart of DownloadTask.
 */
public class UploadDownloadTask {
    public float percent;
    public boolean isUploaded;
    public String timeStamp;
    public String replyTimeStamp;
    public String to;
    public String sendingStatus;
    public String filepath;
}
