package com.galveto.key.download;

/**
 * Progress of one media download, posted by DownloadService and read by the income holders. mid
 * is the message's service id; progress is a percentage, -1 before the size is known.
 */
public class Download {
    private String mid;
    private int progress;
    private int currentFileSize;
    private int totalFileSize;
    private boolean error;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "Download{mid=" + mid + ", progress=" + progress + ", currentFileSize=" + currentFileSize
                + ", totalFileSize=" + totalFileSize + ", error=" + error + "}";
    }
}
