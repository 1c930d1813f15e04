/*
 * Mutable record of one queued download, matched by timeStamp and fetched from filepath.
 */
package com.talvaFen.upload_download.download;

public class DownloadTask {
    public float percent;
    public boolean isDownloaded = false;
    public String replyTimeStamp = "";
    public String timeStamp = "";
    public String to = "";
    public String filepath = "";
}
