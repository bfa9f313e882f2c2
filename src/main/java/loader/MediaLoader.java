/*
 * Builds one list of the device's images and videos from MediaStore on a background thread,
 * wrapping each entry in a DownloadTask. Only entries with a positive size are kept; all get
 * status 1, images get progress 1 and videos get progress 3. The downloadedBytes field ends up
 * holding each item's modification time, and the merged list is sorted on it, newest first. A
 * fresh load runs each time the loader starts, because onStartLoading forces one.
 */
package loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.model.DownloadTask;

import util.DurationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLoader extends AsyncTaskLoader<List<DownloadTask>> {

    public MediaLoader(Context context) {
        super(context);
    }

    @Override
    public List<DownloadTask> loadInBackground() {
        // Images and videos share this list, so the final sort interleaves them.
        List<DownloadTask> downloadTasks = new ArrayList<>();
        ContentResolver resolver = getContext().getContentResolver();
        // A null projection fetches every column; this ordering is overridden by the final sort.
        Cursor cursorImgs = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");

        if (cursorImgs != null) {
            while (cursorImgs.moveToNext()) {
                long totalBytes = cursorImgs.getLong(cursorImgs.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Entries whose size is not positive are skipped.
                if (totalBytes > 0) {
                    DownloadTask task = new DownloadTask();
                    task.setTotalBytes(totalBytes);
                    task.setStatus(1);
                    task.setProgress(1);
                    long id = cursorImgs.getLong(cursorImgs.getColumnIndex(MediaStore.Images.Media._ID));
                    task.setTaskId(id);
                    // The content Uri is built from the row id, while url keeps the DATA column's
                    // file path.
                    Uri imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    task.setFileUri(imgUri);
                    task.setUrl(cursorImgs.getString(cursorImgs.getColumnIndex(MediaStore.Images.Media.DATA)));
                    // downloadedBytes holds DATE_MODIFIED here, which is the key the final sort
                    // uses.
                    task.setDownloadedBytes(cursorImgs.getLong(cursorImgs.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                    downloadTasks.add(task);
                }
            }
            cursorImgs.close();
        }

        Cursor cursorVideos = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");

        if (cursorVideos != null) {
            while (cursorVideos.moveToNext()) {
                long totalBytes = cursorVideos.getLong(cursorVideos.getColumnIndex(MediaStore.Video.Media.SIZE));
                if (totalBytes > 0) {
                    DownloadTask task = new DownloadTask();
                    task.setTotalBytes(totalBytes);
                    task.setStatus(1);
                    task.setTotalBytes(cursorVideos.getLong(cursorVideos.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    task.setProgress(3);
                    // Unlike the other lookups, a missing _ID column throws here instead of
                    // yielding -1.
                    long id = cursorVideos.getLong(cursorVideos.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    task.setTaskId(id);
                    Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    task.setFileUri(videoUri);
                    task.setUrl(cursorVideos.getString(cursorVideos.getColumnIndex(MediaStore.Video.Media.DATA)));
                    long duration = DurationUtil.convertDuration(cursorVideos.getLong(cursorVideos.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
                    task.setDownloadedBytes(duration);
                    task.setDownloadedBytes(cursorVideos.getLong(cursorVideos.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));

                    downloadTasks.add(task);
                }
            }
            cursorVideos.close();
        }

        // Descending on downloadedBytes, which holds DATE_MODIFIED in seconds; for example, a
        // video at 1700 sorts before an image at 1500.
        Collections.sort(downloadTasks, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask o1, DownloadTask o2) {
                return Long.compare(o2.getDownloadedBytes(), o1.getDownloadedBytes());
            }
        });
        return downloadTasks;
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Without this the loader would not start loading, since no cached result is delivered;
        // each start queries MediaStore again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void deliverResult(List<DownloadTask> data) {
        super.deliverResult(data);
    }
}
