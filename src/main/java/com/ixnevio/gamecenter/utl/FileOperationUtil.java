/*
 * Reads a channel id from the app's assets and deletes directory trees recursively, with one
 * variant that reports the outcome through a callback. Both deleteDirectory variants remove plain
 * files through deleteFile, recurse into subdirectories with the callback-free variant, and then
 * delete the directory itself.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileOperationUtil {

    /**
     * 读取assets渠道号
     */
    public static String getChannelInfo(Context context) {
        String channelId = null;
        InputStream is = null;
        // Only the first line of channel.txt counts; an empty file makes readLine return null,
        // trim then throws, and the catch supplies the default.
        try {
            is = context.getAssets().open("channel.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            String[] ss = line.trim().split(" ");
            // When the line has a space, the first token wins: "abc 123" yields "abc"; a line with
            // no space is returned whole, trimmed.
            if (ss.length > 1) {
                channelId = ss[0];
            } else {
                channelId = line.trim();
            }
        } catch (Exception e) {
            System.out.println("catch...return unknown");
            channelId = "ixnevio";
        } finally {
            try {
                if (null != is)
                    is.close();
            } catch (Exception e) {
            }
        }
        System.out.println("value:" + channelId);
        return channelId;
    }

    public static void deleteDirectory(String filePath) {
        // The trailing separator is appended so paths given with or without it name the same
        // directory.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (files == null)
            return;
        // The loop stops at the first file that cannot be deleted; the final delete of the
        // directory then returns false because the directory is not empty, and this variant does
        // not report that.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                deleteDirectory(files[i].getAbsolutePath());
            }
        }

        dirFile.delete();
    }

    /**
     * 删除文件夹及文件夹下文件
     */
    public static void deleteDirectory(String filePath, DeleteCallback callback) {
        try {
            if (!filePath.endsWith(File.separator)) {
                filePath = filePath + File.separator;
            }

            File dirFile = new File(filePath);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                // A missing path or a plain file counts as success, since no directory is left to
                // remove.
                callback.finish(true);
                return;
            }

            boolean flag = true;
            File[] files = dirFile.listFiles();
            // A null listing from listFiles lands in the catch and is reported as false.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = FileOperationUtil.deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                } else {
                    FileOperationUtil.deleteDirectory(files[i].getAbsolutePath());
                }
            }
            // The directory is gone only if everything in it could be removed.
            callback.finish(dirFile.delete());
        } catch (Exception e) {
            System.out.println("delete directory failed");
            callback.finish(false);
        }
    }

    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Returns false for directories and missing paths, so callers treat those as failures.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static interface DeleteCallback {
        void finish(boolean success);
    }
}
