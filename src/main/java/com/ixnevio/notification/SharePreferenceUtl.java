/*
 * Static wrappers over two SharedPreferences files: "com.ixnevio" for string, boolean and alarm
 * entries, and "NUM" for a single int. Each call opens the file again by name and writes through
 * its own editor. putFirstInstallValue saves with apply, which returns before the write reaches
 * disk; all other writers use commit, which waits for it. Defaults differ by reader: "false",
 * false, "" and 0.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharePreferenceUtl {
    /**
     * One file shared by the first-install values, the dialog flags and the alarm entries read by
     * getKeyValues.
     */
    private static String DB_name = "com.ixnevio";

    /**
     * Missing keys read as the string "false", so callers compare against text, not booleans.
     */
    public static String getFirstInstallValue(Context context, String key) {
        SharedPreferences firstPref = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        return firstPref.getString(key, "false");
    }

    public static void putFirstInstallValue(Context context, String key, String value) {
        SharedPreferences firstPref = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstPref.edit();
        editor.putString(key,value);
        // apply queues the write, though later reads in this process see the new value at once.
        editor.apply();
    }

    public static boolean showFirstDialog(Context context,String key)
    {
        SharedPreferences firstPref=context.getSharedPreferences(DB_name,Context.MODE_PRIVATE);
        // getBoolean throws ClassCastException if the key holds a string written by the String
        // overload.
        return firstPref.getBoolean(key,false);
    }
    public static void putValue(Context context,String key,boolean value)
    {
        SharedPreferences firstPref=context.getSharedPreferences(DB_name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=firstPref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread; its boolean result is discarded.
        editor.commit();
    }
    public static void putValue(Context context,String key,String value)
    {
        SharedPreferences firstPref=context.getSharedPreferences(DB_name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=firstPref.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * 获取sp里面的 key value
     *
     * */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getKeyValues(Context context) {
        SharedPreferences firstPref = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        // The cast converts nothing: entries saved by putValue(boolean) stay Boolean inside the
        // returned map and fail only when read as String.
        return (Map<String, String>) firstPref.getAll();
    }

    public static void removeKey(Context context,String key) {
        SharedPreferences firstPref = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstPref.edit();
        // Removing a missing key is a no-op.
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences firstPref=context.getSharedPreferences(DB_name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=firstPref.edit();
        // Empties only "com.ixnevio"; the "NUM" file is untouched.
        editor.clear();
        editor.commit();
    }

    public static  void putNUMValue(Context context,int value)
    {
        // Kept in its own "NUM" file, so clear() leaves this counter alone.
        SharedPreferences firstPref=context.getSharedPreferences("NUM",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=firstPref.edit();
        editor.putInt("num",value);
        editor.commit();
    }
    public static int getNUMValue(Context context)
    {
        SharedPreferences firstPref=context.getSharedPreferences("NUM",Context.MODE_PRIVATE);
        // Reads 0 when nothing has been stored yet.
        return firstPref.getInt("num",0);
    }

    public static  String getStringValue(Context context,String key)
    {
        SharedPreferences firstPref=context.getSharedPreferences(DB_name,Context.MODE_PRIVATE);
        // Unlike getFirstInstallValue, a missing key reads as the empty string.
        return firstPref.getString(key,"");
    }

    public static void clearNum(Context context) {
        SharedPreferences firstPref=context.getSharedPreferences("NUM",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=firstPref.edit();
        // Empties only the "NUM" file.
        editor.clear();
        editor.commit();
    }

}
