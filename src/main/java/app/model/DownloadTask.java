/*
 * Mutable holder for one download's id, file name, destination Uri, byte counts, progress,
 * finished flag and status, written through setters and read through getters. Each value is stored
 * exactly as given; no setter derives one field from another or checks ranges.
 */
package app.model;

import android.net.Uri;

public class DownloadTask {
    private long taskId;
    private String fileName;
    private Uri fileUri;
    private String url;
    private long downloadedBytes;
    private long totalBytes;
    /**
     * Kept separately from the byte counts, so whoever updates downloadedBytes must also call
     * setProgress to keep the two in step.
     */
    private int progress;
    private boolean finished;
    /**
     * Plain int code; no values for it are defined in this class, so its meaning rests with the
     * code that sets it.
     */
    private int status;

    public int getProgress() {
        return progress;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFinished() {

        return finished;
    }

    public long getDownloadedBytes() {

        return downloadedBytes;
    }

    public String getFileName() {

        return fileName;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
