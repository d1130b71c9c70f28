/*
 * Stores and reads string values under a name and key in two ways. One way goes through e.b and
 * e.a with an Android Context. The other keeps a JSON object of entries per name, read through
 * b.a. Values are passed through c.a(c.a(), value) on write and c.b(c.a(), stored) on read. Both
 * context-free methods lock on the a_2 class, so they never interleave with each other.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import com.alipay.sdk.m.e0.c;
import com.alipay.sdk.m.g0.e;
import com.alipay.sdk.m.g0.b;

public class a_2 {
    /**
     * Returns null when the context is null, either name part is empty, nothing is stored, or any
     * step throws. Otherwise it returns the stored text after it has been passed through c.b.
     */
    public static String a(Context context, String name, String key) {
        if (context == null || StringUtils.isEmpty(name) || StringUtils.isEmpty(key)) {
            return null;
        }
        try {
            // The trailing "" is passed as the fourth argument to e.b, so an absent entry is
            // expected to arrive as an empty string that the next line turns into null.
            String read = e.b(context, name, key, "");
            return StringUtils.isEmpty(read) ? null : c.b(c.a(), read);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Uses the same class lock as the context-free writer below. The text from b.a(name) must
     * parse as a JSON object holding the key. A missing key, malformed JSON or a failing transform
     * all end in the catch and give null.
     */
    public static String a(String name, String key) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key)) {
                try {
                    String read = b.a(name);
                    if (StringUtils.isEmpty(read)) {
                        return null;
                    }
                    // JSONObject.getString throws when the key is absent, so that case never
                    // reaches the emptiness check below.
                    name = new JSONObject(read).getString(key);
                    if (StringUtils.isEmpty(name)) {
                        return null;
                    }
                    name = c.b(c.a(), name);
                    return name;
                } catch (Throwable th) {
                }
            }
            return null;
        }
    }

    /**
     * Sends e.a a one-entry map built from the key and the transformed value. A null context or an
     * empty name or key writes nothing, and any failure is swallowed.
     */
    public static void a(Context context, String name, String key, String value) {
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key) && context != null) {
            try {
                String encrypt = c.a(c.a(), value);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(key, encrypt);
                e.a(context, name, hashMap);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Runs under the class lock. It merges the transformed value into the JSON object read for
     * this name, clears the system property of the same name, and may then delete a file.
     */
    public static void a(String name, String key, String value) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key)) {
                try {
                    String toStringValue;
                    String read = b.a(name);
                    // An empty object is the fallback. When nothing is stored, or the stored text
                    // is not valid JSON (the inner catch), only the new key ends up in it.
                    JSONObject jSONObject = new JSONObject();
                    if (StringUtils.isNotEmpty(read)) {
                        try {
                            jSONObject = new JSONObject(read);
                        } catch (Exception e) {
                        }
                    }
                    jSONObject.put(key, c.a(c.a(), value));
                    toStringValue = jSONObject.toString();
                    try {
                        // clearProperty can throw, for example a SecurityException, so it gets its
                        // own catch; a failure here does not stop the file step.
                        System.clearProperty(name);
                    } catch (Throwable th) {
                    }
                    if (com.alipay.sdk.m.g0.c.a()) {
                        // Remove the copy kept on external storage
                        String separator = File.separator;
                        // For a name "x", the path becomes ".SystemConfig/x" relative to the
                        // external storage directory.
                        toStringValue = ".SystemConfig" + separator + name;
                        try {
                            if (com.alipay.sdk.m.g0.c.a()) {
                                File file = new File(Environment.getExternalStorageDirectory(), toStringValue);
                                // Deletes only an existing regular file, so a directory at that
                                // path is left in place.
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
