package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads apps through the system's DownloadManager. Each call of download and each finished
 * download hands the task to {@link #onTaskUpdate(DownloadTask)}; a task that is left without a
 * download after that (never started, or reset) is started.
 */
public class AppDownloader {
    /**
     * One task per URL, shared by every AppDownloader and never removed.
     */
    private static final Map<String, DownloadTask> TASKS = new HashMap<>();

    /**
     * @return the task of the URL with its current status
     */
    public static DownloadTask query(String url, String packageName) {
        DownloadTask task = TASKS.get(url);
        if (task == null) {
            task = new DownloadTask(url, packageName);
            TASKS.put(url, task);
        }
        // An installed package wins over any download state. Without a package name, a task never
        // reads as installed.
        if (!TextUtils.isEmpty(packageName) && AppUtils.isPackageInstalled(packageName)) {
            task.status = DownloadTask.STATUS_INSTALLED;
        } else if (task.downloadId != -1) {
            Cursor cursor = manager().query(new DownloadManager.Query().setFilterById(task.downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                // The status here is a DownloadManager STATUS_ constant, beside the task's own
                // NONE and INSTALLED values.
                task.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                task.filePath = uri == null ? null : Uri.parse(uri).getPath();
            } else {
                task.downloadId = -1;
                task.status = DownloadTask.STATUS_NONE;
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            task.status = DownloadTask.STATUS_NONE;
        }
        return task;
    }

    private static DownloadManager manager() {
        return (DownloadManager) ContainerLauncher.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Called by the web page's download listener for a download it cannot handle itself.
     */
    public void start(String url) {
        download(url, null);
    }

    public void download(String url, String packageName) {
        DownloadTask task = query(url, packageName);
        // onTaskUpdate sees the status before any enqueue, so a fresh task arrives as STATUS_NONE.
        onTaskUpdate(task);
        // Only a task with no download is started. Pending, running, finished or installed tasks
        // are left as they are.
        if (task.status != DownloadTask.STATUS_NONE) {
            return;
        }
        final Context context = ContainerLauncher.getContext();
        Uri uri = Uri.parse(url);
        // For example, ".../files/game.apk" saves as game.apk. A URL with no path saves as
        // download.apk.
        String name = uri.getLastPathSegment() == null ? "download.apk" : uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        task.downloadId = manager().enqueue(request);
        task.status = DownloadManager.STATUS_PENDING;
        final long id = task.downloadId;
        final String taskUrl = url;
        final String taskPackage = packageName;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE fires for every download, so only this id is handled.
                // The receiver then unregisters itself, giving one update per download.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    context.unregisterReceiver(this);
                    onTaskUpdate(query(taskUrl, taskPackage));
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The system's download service sends the broadcast, so it has to be an exported receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Told of the task at each download call and when its download ends.
     */
    protected void onTaskUpdate(DownloadTask task) {
    }
}
