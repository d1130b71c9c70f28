package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import util.StringUtils;
import crypto.Crypto;
import storage.ConfigStore;
import storage.Storage;
import storage.SystemProps;

/**
 * Stores encrypted strings either in a context-scoped config store or in a property holding JSON.
 * Errors never propagate: readers return null and writers do nothing.
 */
public class a_2 {
    /**
     * Returns null when an argument is missing, the stored entry is empty, or decryption throws.
     */
    public static String a(Context context, String name, String key) {
        if (context == null || StringUtils.isEmpty(name) || StringUtils.isEmpty(key)) {
            return null;
        }
        try {
            String read = ConfigStore.read(context, name, key, "");
            return StringUtils.isEmpty(read) ? null : Crypto.decrypt(Crypto.getKey(), read);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Expects the property to hold a JSON object of key to encrypted string. A missing key makes
     * getString throw, which also ends in null. The class lock keeps this from interleaving with
     * the writer below.
     */
    public static String a(String name, String key) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key)) {
                try {
                    String read = SystemProps.read(name);
                    if (StringUtils.isEmpty(read)) {
                        return null;
                    }
                    name = new JSONObject(read).getString(key);
                    if (StringUtils.isEmpty(name)) {
                        return null;
                    }
                    name = Crypto.decrypt(Crypto.getKey(), name);
                    return name;
                } catch (Throwable th) {
                }
            }
            return null;
        }
    }

    /**
     * Writes only this one key. A null context or an empty name or key skips the write silently.
     */
    public static void a(Context context, String name, String key, String value) {
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key) && context != null) {
            try {
                String encrypt = Crypto.encrypt(Crypto.getKey(), value);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(key, encrypt);
                ConfigStore.write(context, name, hashMap);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Holds the same class lock as the property reader above.
     */
    public static void a(String name, String key, String value) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key)) {
                try {
                    String toStringValue;
                    String read = SystemProps.read(name);
                    JSONObject jSONObject = new JSONObject();
                    if (StringUtils.isNotEmpty(read)) {
                        try {
                            // Content that is not valid JSON is dropped, and the empty object is
                            // kept instead of failing.
                            jSONObject = new JSONObject(read);
                        } catch (Exception e) {
                        }
                    }
                    jSONObject.put(key, Crypto.encrypt(Crypto.getKey(), value));
                    toStringValue = jSONObject.toString();
                    try {
                        // Under a security manager this may throw. The error is ignored so that
                        // the external-file cleanup still runs.
                        System.clearProperty(name);
                    } catch (Throwable th) {
                    }
                    if (Storage.isExternalAvailable()) {
                        // Remove the copy kept on external storage
                        String separator = File.separator;
                        toStringValue = ".SystemConfig" + separator + name;
                        try {
                            if (Storage.isExternalAvailable()) {
                                File file = new File(Environment.getExternalStorageDirectory(), toStringValue);
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Throwable th) {
                }
            }
        }
    }
}
