/*
 * Downloads a file over HTTP into the app's obb folder on external storage and can resume from a
 * byte count kept in a side text file. One shared instance is kept per process: haveOBB checks for
 * the finished file, and downOBB runs the transfer on a new thread into a ".temp" file, then
 * renames it to the final name. Size, progress, success and failure reach the caller through
 * DownOBBCallback, which is called from the download thread. While the updating flag is set,
 * downOBB returns at once without starting anything. readSaveVer and writeSaveVer store the resume
 * offset as one line of UTF-8 text.
 */
package com.ixnevio.obb;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class GoogleDownOBB {
    public static final int REQUEST_ALL_PERMISSION_CODE = 87150;
    /**
     * Rebuilt from the package name on each haveOBB or downOBB call, so it is empty until one of
     * them has run.
     */
    private String OBB_PATH = "";
    private Activity activity;
    private static GoogleDownOBB googleDownOBB;
    /**
     * Set by downOBB before its thread starts and cleared in that thread's finally block.
     */
    boolean updating = false;

    private static final String TAG = "OBB";

    private GoogleDownOBB(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity is stored only on the first call; later calls return the same instance and
     * ignore their argument.
     */
    public static GoogleDownOBB getInstance(Activity activity) {
        if (googleDownOBB == null) {
            googleDownOBB = new GoogleDownOBB(activity);
        }
        return googleDownOBB;
    }

    public boolean haveOBB(String filename) {
        Log.d(TAG, "haveOBB(String filename):" + filename);
        // Resolves to external storage root, then Android/obb/ and the package name, the same base
        // folder downOBB writes into.
        OBB_PATH = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb" +
                File.separator
                + activity.getPackageName();
        // Only the final name is checked, so a download that is still in its ".temp" file counts
        // as absent.
        File file = new File(OBB_PATH + File.separator + filename);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns immediately; the work happens on a new thread, and the callback is the only way to
     * learn how it ended.
     */
    public void downOBB(final String urlobb, final String filename, final DownOBBCallback callback) {

        Log.d(TAG, "urlobb:" + urlobb);
        if (updating) {
            Log.d(TAG, "is downing");
            return;
        }
        updating = true;
        OBB_PATH = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb" +
                File.separator
                + activity.getPackageName();
        final String obbFilePath = OBB_PATH + File.separator + filename + ".temp";
        // The saved count belongs to this file's download, so another file starts from 0.
        final String randomAccessFile = new File(OBB_PATH) + File.separator + filename + ".randomAccessFile.txt";
        // 子线程下载
        new Thread() {
            public void run() {
                RandomAccessFile raf = null;
                BufferedInputStream in = null;
                try {
                    File obbfile = new File(obbFilePath);

                    // The parent folder is checked again after mkdirs, because mkdirs can fail
                    // without throwing; that failure ends the run through callback.failed.
                    if (!obbfile.getParentFile().exists()) {
                        obbfile.getParentFile().mkdirs();
                    }
                    Log.d(TAG, "obbFilePath:" + obbFilePath);

                    if (!obbfile.getParentFile().exists()) {
                        Log.d(
                                TAG, "getParentFile not found:" + obbfile.getParentFile().getAbsolutePath());
                        callback.failed("getParentFile not found:" + obbfile.getParentFile().getAbsolutePath());
                        return;
                    }
                    if (!obbfile.exists()) {
                        obbfile.createNewFile();
                    }
                    // This first connection is used only to read the reported length, which is -1
                    // when the server sends none.
                    HttpURLConnection httpFileConnection = (HttpURLConnection) new URL(urlobb)
                            .openConnection();
                    httpFileConnection.setConnectTimeout(10 * 1000);
                    long obbfiletotalsize = httpFileConnection.getContentLength();
                    Log.d(TAG, "obbfiletotalsize:" + obbfiletotalsize);
                    callback.totalSize(obbfiletotalsize);
                    httpFileConnection.disconnect();
                    // No side file gives "" and an empty one gives null; either makes Long.valueOf
                    // throw, so start stays 0.
                    String saved = readSaveVer(randomAccessFile);
                    long start = 0L;
                    try {
                        long save = Long.valueOf(saved);
                        // A saved count above the reported size is not used. For example, a saved
                        // 5000 against a size of 4000 leaves start at 0.
                        if (save > obbfiletotalsize) {
                        } else {
                            start = save;
                        }
                    } catch (Exception e) {

                    }
                    Log.d(TAG, "obbfile:" + obbfile);
                    httpFileConnection = (HttpURLConnection) new URL(urlobb).openConnection();
                    httpFileConnection.setConnectTimeout(10 * 1000);
                    // Asks for the bytes from the saved offset to the end; for example, start
                    // 1048576 sends "bytes=1048576-".
                    httpFileConnection.setRequestProperty("Range", "bytes=" + start + "-");
                    Log.d(TAG, "start:" + start);
                    // A server that ignores the range sends the whole file, which is written from 0.
                    if (httpFileConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        start = 0L;
                    }
                    // In "rwd" mode each write reaches the device before it returns, and seeking
                    // to start keeps the bytes already on disk before that offset.
                    raf = new RandomAccessFile(obbfile, "rwd");
                    raf.seek(start);
                    in = new BufferedInputStream(httpFileConnection.getInputStream());
                    // 0x80000 is 524288 bytes, so each read moves at most 512 KiB.
                    byte[] b = new byte[0x80000];
                    int len = -1;
                    while ((len = in.read(b)) != -1) {
                        raf.write(b, 0, len);
                        start += len;
                        // The count is saved after every chunk, so an interrupted run resumes
                        // after the last chunk written; downing gets the running total, including
                        // any resumed offset.
                        writeSaveVer(randomAccessFile, start + "");
                        callback.downing(start);
                    }
                    // Resetting to "0" makes a later download of the same name start from the
                    // beginning.
                    writeSaveVer(randomAccessFile, "0");
                    // The finished ".temp" file becomes the name that haveOBB checks for.
                    boolean renamed = new File(obbFilePath)
                            .renameTo(new File(OBB_PATH + File.separator + filename));
                    if (renamed) {
                        new File(obbFilePath).delete();
                        callback.success("success");
                    } else {
                        callback.failed("rename failed: " + obbFilePath);
                    }
                } catch (IOException e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                    callback.failed(e.toString());
                } finally {
                    // This runs on every exit, including the early return for a missing folder, so
                    // a new download can start afterwards.
                    updating = false;
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * All methods are called on the download thread. totalSize comes once before any data, downing
     * after each chunk, and success or failed at the end.
     */
    public interface DownOBBCallback {

        public void downing(long downloaded);

        void failed(String errinfo);

        void success(String message);

        void totalSize(long size);
    }


    /**
     * Returns the first line of the file, "" when the file is missing or reading fails, and null
     * when the file is empty.
     */
    public static String readSaveVer(String filePath) {
        File file = new File(filePath);
        String content = "";
        try {
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                content = br.readLine();
                br.close();
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
        }
        return content;
    }

    /**
     * FileOutputStream opened without append truncates the file, so the file holds only the latest
     * value; errors are printed and otherwise ignored.
     */
    public static void writeSaveVer(String filePath, String data) {
        File file = new File(filePath);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.isFile()) {
                file.createNewFile();
            }
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            osw.append(data);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            System.out.println(e);
            System.out.println("读取文件内容出错");
        }
    }


}
