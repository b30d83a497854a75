package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.Context;

/**
 * A download of an app: its URL, the package it installs, the system download that carries it
 * and that download's status (DownloadManager's STATUS_* values; 0 when the package is already
 * installed, -1 when there is no download).
 */
public class DownloadTask {
    static final int STATUS_NONE = -1;
    static final int STATUS_INSTALLED = 0;

    private final String url;
    final String packageName;
    long downloadId = -1;
    int status = STATUS_NONE;
    String filePath;

    DownloadTask(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Drops the system download and its file, so that the next download starts anew.
     */
    public void reset() {
        // -1 means no system download exists. DownloadManager.remove also deletes any partial or
        // complete file of that download.
        if (downloadId != -1) {
            DownloadManager manager = (DownloadManager) ContainerLauncher.getContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            manager.remove(downloadId);
        }
        downloadId = -1;
        // The status always ends as STATUS_NONE, even for a task that was STATUS_INSTALLED.
        status = STATUS_NONE;
        filePath = null;
    }
}
