/*
 * Reports whether the app currently holds each runtime permission the exam devices need. It asks
 * ContextCompat against the application context on every call, so the answer reflects grants and
 * revocations made since the last check.
 */
package app.exam.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.util.AppContextHelper;

/**
 * Runtime permission state of the devices the exam uses (camera, microphone, storage). Each check
 * is false while there is no application context.
 */
public class DeviceChecks {

    public static boolean hasCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public static boolean hasAudioPermission() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasStorageReadPermission() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasStorageWritePermission() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Camera and microphone usable: the devices an exam recording needs. */
    public static boolean isReady() {
        // Storage permissions are not part of readiness; only the camera and microphone count.
        return hasCameraPermission() && hasAudioPermission();
    }

    private static boolean isGranted(String permission) {
        Context context = AppContextHelper.INSTANCE.getAppContext();
        // Only PERMISSION_GRANTED counts as granted; a denied permission, like a missing context,
        // gives false.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
