/*
 * Keeps one process-wide YksSysKeyValuesObj in the static args field and mirrors it as JSON in
 * AppSharedPreferences under a fixed key. Class initialization reads the cached JSON back. save
 * replaces the in-memory value and rewrites the cache, and the switch getters read from args.
 */
package cn.seltenix.baselibrary.model;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

import app.cache.AppSharedPreferences;

import java.io.Serializable;
import java.lang.reflect.Type;

import app.util.JsonUtilsKt;

import com.google.gson.reflect.TypeToken;

public final class SysArgsHolder implements Serializable {
    @NotNull
    public static final SysArgsHolder INSTANCE;
    @Nullable
    public static YksSysKeyValuesObj args;

    /**
     * A null argument is ignored, so the previous args and the cached JSON are both kept.
     */
    public final void save(@Nullable YksSysKeyValuesObj newArgs) {
        if (newArgs == null) {
            return;
        }

        // Memory is updated first. If serialization yields null, the new value is live for this
        // process, but the old cached JSON stays for the next start.
        args = newArgs;
        String jsonStr = JsonUtilsKt.INSTANCE.toJsonOrNull(args);
        if (jsonStr != null) {
            AppSharedPreferences.INSTANCE.put("yks_sys_args_json_str", jsonStr);
        }

    }

    @Nullable
    public final String getFaceRecognitionSwitch() {
        // Reads args once into a local, so the null check and the call use the same object.
        YksSysKeyValuesObj keyValues = args;
        return keyValues != null ? keyValues.getFaceRecognitionSwitch() : null;
    }

    @Nullable
    public final String getInviteCodeSwitch() {
        YksSysKeyValuesObj keyValues = args;
        return keyValues != null ? keyValues.getInviteCodeSwitch() : null;
    }

    @Nullable
    public final String getImageCodeSwitch() {
        YksSysKeyValuesObj keyValues = args;
        return keyValues != null ? keyValues.getImageCodeSwitch() : null;
    }

    static {
        SysArgsHolder instance = new SysArgsHolder();
        INSTANCE = instance;

        try {
            String jsonStr = AppSharedPreferences.INSTANCE.getString("yks_sys_args_json_str");
            // Null or empty cached text skips parsing and leaves args to be filled in below.
            if (jsonStr != null && jsonStr.length() > 0) {
                Type type = (new TypeToken<YksSysKeyValuesObj>() {
                }).getType();
                args = (YksSysKeyValuesObj) JsonUtilsKt.INSTANCE.fromJson(jsonStr, type);
            }
        } catch (Exception exception) {
            // an unreadable cached value falls back to the defaults below
        }

        // args is still null here when nothing was cached or parsing threw. In that case a freshly
        // constructed object is used, so after initialization args is non-null.
        if (args == null) {
            args = new YksSysKeyValuesObj();
        }

    }
}
