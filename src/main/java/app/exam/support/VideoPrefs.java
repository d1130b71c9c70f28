/*
 * Reads, writes and removes string values in the app_video SharedPreferences, using the current
 * activity as the Context. With no current activity, a read returns an empty string and a write or
 * remove does nothing.
 */
package app.exam.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppContextHelper;

/**
 * app_video 偏好存储的读写
 */
public class VideoPrefs {

    /**
     * Equal to Context.MODE_PRIVATE, which keeps the file private to this app.
     */
    public static final int MODE_PRIVATE  = 0;

    public static final String PREFS_NAME = "app_video";

    public static String getString2(String key) {
        Context mSharedPref = AppContextHelper.INSTANCE.getCurrentActivity();
        if(mSharedPref==null)return "";
        SharedPreferences prefs = mSharedPref.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key returns the same empty string as a missing activity, so callers cannot
        // tell the two apart.
        String result = prefs.getString(key, "");
        return result;
    }

    public static void putValue(String key, Object value) {

        Context mSharedPref = AppContextHelper.INSTANCE.getCurrentActivity();
        if(mSharedPref==null)return;

        SharedPreferences prefs = mSharedPref.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Any value is stored through toString, so the read side always gets a string back.
        editor.putString(key, value != null ? value.toString() : null);
        // commit writes before it returns and blocks the calling thread, so a read straight after
        // sees the new value.
        editor.commit();
    }

    public static void removeValue(String key) {

        Context mSharedPref = AppContextHelper.INSTANCE.getCurrentActivity();
        if(mSharedPref==null)return;

        SharedPreferences prefs = mSharedPref.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }



}
