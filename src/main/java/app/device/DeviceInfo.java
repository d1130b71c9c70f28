/*
 * Static probes read the current device's audio routing, Bluetooth, network, battery, memory,
 * screen size and build properties, mostly through the context from
 * AppContextHelper.instance.getActivityContext(). Most of them return false, 0 or a fixed fallback
 * when that context is null. collectDeviceInfo runs most probes in turn and copies the results
 * into the library model class of the same simple name; createDefaultDeviceInfo fills that model
 * with fixed values instead. isCompatible and isModelCompatible turn the model and manufacturer
 * strings into a yes/no answer, partly through ProductChecker. The two speed methods are instance
 * methods that share the last-sample fields, so each call measures traffic since the previous call
 * on the same object.
 */
package app.device;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import app.memory.StorageUtils;
import app.util.AppContextHelper;
import app.debug.DebugConfig;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import app.util.LogUtil;

import androidx.annotation.RequiresPermission;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import permission.PermissionRequester;

import audio2.AudioHelper;

public class DeviceInfo {
    public static final String TAG = "设备信息";

    /**
     * Model strings are matched exactly against app.util.DeviceInfo.getModel(). A listed model is
     * never treated as a tablet, whatever its screen size.
     */
    public static final List<String> EXCLUDED_MODELS = new ArrayList<>(Arrays.asList(
            "DUBAL00a"       // 添加更多排除机型
    ));

    /**
     * Scans every input and output device that AudioManager reports and returns true on the first
     * wired headset, wired headphones or USB device; an empty array or a null activity context
     * gives false.
     */
    public static boolean hasWiredHeadset() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return false;

        AudioManager audioManager = (AudioManager)context.
                getSystemService(Context.AUDIO_SERVICE);
        //检测是否有有线耳机、有线耳麦或USB音频设备
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                Log.d(TAG, "hasWiredHeadset: found wired headset");
                return true;
            } else if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                Log.d(TAG, "hasWiredHeadset: a pair of wired headphone");
                return true;
            } else if (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                Log.d(TAG, "hasWiredHeadset: found USB audio device");
                return true;
            }
        }

        return false;
    }

    /**
     * 检测蓝牙耳机和有线耳机
     */
    public static boolean hasHeadset() {
        // Both probes are evaluated before the OR, so the Bluetooth check, and the permission
        // request it can trigger on newer releases, runs even when a wired headset was already
        // found.
        boolean wiredHeadset = hasWiredHeadset();
        boolean isBluetoothHeadsetConnected = isBluetoothHeadsetConnected();
        return wiredHeadset || isBluetoothHeadsetConnected;
    }

    /**
     * Returns true when the screen-layout size bucket is LARGE or above, which also covers XLARGE
     * because the size constants increase with size. A model listed in EXCLUDED_MODELS is rejected
     * before the screen is looked at.
     */
    public static boolean isPad() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return false;

        // 排除被误判为平板的机型
        String model = app.util.DeviceInfo.getModel();
        if (EXCLUDED_MODELS.contains(model)) {
            return false;
        }

        // Masking keeps only the size bits of screenLayout; for example, a phone in the
        // SCREENLAYOUT_SIZE_NORMAL bucket compares below LARGE and gives false.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Only MODE_NORMAL counts, so ringtone, in-call and communication modes all give false;
     * collectDeviceInfo stores this result as the microphone flag.
     */
    public static boolean isAudioModeNormal() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return false;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int mode = am.getMode();
        if (mode == AudioManager.MODE_NORMAL) {
            return true;
        }

        return false;
    }

    /**
     * Holds the listener of the most recent focus request so that a later release can pass the
     * same object. It is static and replaced by each request, so only the latest request can be
     * released through pauseMusic.
     */
    private static OnAudioFocusChangeListener sFocusListener;

    /**
     * 请求或释放音频焦点，以暂停或恢复其他应用的音乐
     */
    public static boolean pauseMusic(boolean bMute) {
        // With bMute true, it requests transient focus on the music stream, asking other players
        // to yield; with false, it abandons focus for the stored listener. Any exception is logged
        // and reported as false.
        try {
            Context context = AppContextHelper.instance.getActivityContext();
            if (context == null) return false;

            OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtil.log("onAudioFocusChange focusChange = ", focusChange, TAG);
                }
            };
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int result = -1;
            if (bMute) {
                sFocusListener = afChangeListener;
                result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                // abandonAudioFocus matches by listener object, which is why it uses the stored
                // field; the listener built above on this call is kept only when requesting.
                result = am.abandonAudioFocus(sFocusListener);
            }
            // Both requestAudioFocus and abandonAudioFocus return AUDIOFOCUS_REQUEST_GRANTED on
            // success, so one comparison serves both branches.
            boolean bSuccess = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + bSuccess);

            return bSuccess;
        } catch (Exception e) {
            Log.d(TAG, "pauseMusic exception:" + e);
            return false;
        }
    }

    /**
     * 判断手机是否支持摄像头
     *
     * @return 是否可用
     */
    public static boolean hasCamera() {
        // FEATURE_CAMERA_ANY is present when any camera exists, whether front, back or external,
        // so a device with only a front camera still gives true.
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return false;

        // 获取 PackageManager 实例
        PackageManager packageManager = context.getPackageManager();

        // 检查是否支持相机的依据
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Uses getCurrentActivity rather than the activity context used elsewhere. A null activity
     * throws inside the try, and the catch turns that, like any other failure, into false; true
     * needs the Wi-Fi NetworkInfo to exist and report connected.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) AppContextHelper.instance.getCurrentActivity().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }
            NetworkInfo networkInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * A null default adapter, meaning no Bluetooth hardware, gives false, and so does any
     * throwable raised while querying it.
     */
    public static boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.isEnabled();
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Checks run in a fixed order, Wi-Fi first and then airplane mode, so at most one dialog is
     * shown and onEnd goes to that dialog. The method returns false with onEnd unused only when
     * Wi-Fi is off and airplane mode is on. Because isAirplaneMode returns false without an
     * activity context, that case still shows the airplane-mode prompt.
     */
    public static boolean showNetworkBlockDialog(final Runnable onEnd) {
        if (isWifiConnected()) {
            DialogUtils2.instance.showRogerDialog("请关闭WIFI", onEnd);
            return true;
        }
        if (!isAirplaneMode()) {
            DialogUtils2.instance.showRogerDialog("请打开飞行模式", onEnd);
            return true;
        }

        return false;
    }

    /**
     * Deletes each direct child of the cache directory and ignores the results; File.delete leaves
     * a non-empty subdirectory in place. A null listing, for example when the directory can't be
     * read, deletes nothing.
     */
    public static void clearCache(Context context) {
        File dir = context.getCacheDir();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Larger importance numbers mean lower importance, so the check below kills the packages of
     * every process that is less important than visible, and leaves foreground and visible ones
     * alone. A null process list skips the loop.
     */
    @RequiresPermission("android.permission.KILL_BACKGROUND_PROCESSES")
    public static void killBackgroundApps(Context context) {
        ActivityManager activityManger = (ActivityManager) context.getSystemService("activity");
        List<RunningAppProcessInfo> appProcessList = activityManger.getRunningAppProcesses();
        if (appProcessList != null) {
            for (int i = 0; i < appProcessList.size(); i++) {
                RunningAppProcessInfo appProcessInfo = appProcessList.get(i);
                String[] pkgNameList = appProcessInfo.pkgList;
                if (appProcessInfo.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    for (int j = 0; j < pkgNameList.length; j++) {
                        activityManger.killBackgroundProcesses(pkgNameList[j]);
                    }
                }
            }
        }
    }

    /**
     * Runs pending finalizers, then requests garbage collection through Runtime and again through
     * System; the VM may treat these as hints, and any throwable is swallowed.
     */
    public static void gcMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Throwable e) {
        }

    }

    /**
     * Returns received KB per second since the previous call. If no time has passed, it returns "0
     * KB/s" without moving the baseline. On the first call on a new object, lastRxTime is 0, so
     * the elapsed time is the whole epoch offset and the result is close to 0.
     */
    public String getDownloadSpeed() {
        float _rxKb = getTotalRxKb();
        long nowTime = System.currentTimeMillis();
        long time = nowTime - lastRxTime;
        if (time <= 0) {
            return "0 KB/s";
        }
        // Example: 2048 KB more after 500 ms gives 2048 * 1000 / 500 = 4096 KB/s. That is not
        // below 1024, so it is divided by 1024 and shown as "4.0 MB/s".
        float speed = (float) ((_rxKb - lastRxKb) * 1000 / time);
        lastRxTime = nowTime;
        lastRxKb = _rxKb;

        if (speed == Float.NaN) {
            return "0 KB/s";
        }
        // BigDecimal rounds half-up to two decimals before converting back to float; for example,
        // 12.346 becomes 12.35.
        BigDecimal re = new BigDecimal(speed);
        float value = re.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (speed < 1024) {
            return value + " KB/s";
        }
        re = new BigDecimal(speed / 1024);
        value = re.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return value + " MB/s";
    }

    /**
     * Same computation as getDownloadSpeed, applied to the transmit total and the lastTx fields,
     * so upload and download keep separate baselines and can be sampled at different times.
     */
    public String getUploadSpeed() {
        float _txKb = getTotalTxKb();

        long nowTime = System.currentTimeMillis();
        long time = nowTime - lastTxTime;
        if (time <= 0) {
            return "0 KB/s";
        }

        float speed = (float) ((_txKb - lastTxKb) * 1000 / time);
        lastTxTime = nowTime;
        lastTxKb = _txKb;

        if (speed == Float.NaN) {
            return "0 KB/s";
        }

        BigDecimal re = new BigDecimal(speed);
        float value = re.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

        if (speed < 1024) {
            return value + " KB/s";
        }

        re = new BigDecimal(speed / 1024);
        value = re.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return value + " MB/s";
    }

    /**
     * The per-uid query only decides whether traffic stats are supported; the value returned is
     * the device-wide received total in KB. It is 0 when stats are unsupported or there is no
     * activity context.
     */
    public final float getTotalRxKb() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return 0.0f;

        final int currentUid = context.getApplicationInfo().uid;
        long currentRxBytes = TrafficStats.getUidRxBytes(currentUid);
        float currentRxKBytes = 0;
        if (currentRxBytes != TrafficStats.UNSUPPORTED) {
            currentRxKBytes = (float) (TrafficStats.getTotalRxBytes() / 1024.0f);
        }
        return currentRxKBytes;
    }

    /**
     * 1024 * 1024 = 1,048,576; printMemoryInfo uses it to turn heap byte counts into MB.
     */
    public static final long BYTES_PER_MB = 1024 * 1024;

    /**
     * Gated on the same per-uid receive counter as getTotalRxKb, then returns the device-wide
     * transmitted total in KB, or 0.
     */
    public final float getTotalTxKb() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return 0.0f;

        final int currentUid = context.getApplicationInfo().uid;
        long currentRxBytes = TrafficStats.getUidRxBytes(currentUid);
        float currentRxKBytes = 0;
        if (currentRxBytes != TrafficStats.UNSUPPORTED) {
            currentRxKBytes = (float) (TrafficStats.getTotalTxBytes() / 1024.0f);
        }
        return currentRxKBytes;
    }

    /**
     * Last samples taken by the speed methods. They are public and belong to each instance, so
     * writing them from outside, or sharing one instance between callers, changes the next
     * computed speed.
     */
    public float lastRxKb = 0;
    public long lastRxTime = 0;
    public float lastTxKb = 0;
    public long lastTxTime = 0;

    /**
     * 可用内存
     */
    public static long getAvailableMemoryMb(Context context) {
        // availMem is in bytes, and integer division by 1,048,576 truncates; for example,
        // 3,200,000,000 bytes gives 3051 MB.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / (1024 * 1024);
    }

    /**
     * 总内存
     */
    public static long getTotalMemoryMb(Context context) {
        // Reads only the first line of /proc/meminfo and takes its second whitespace-separated
        // token as kilobytes. It converts that to bytes and then to whole MB, for example
        // 5,860,000 kB -> 6,000,640,000 bytes -> 5722 MB. An IOException leaves res at 0, so the
        // result is 0.
        long res = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8 * 1024);
            String info = bufferedReader.readLine();
            String[] strings = info.split("\\s+");
            long bytes = Long.valueOf(strings[1]);
            res = bytes * 1024;
            bufferedReader.close();
        } catch (IOException e) {
        }
        return res / (1024 * 1024);
    }

    /**
     * 打印运行中进程的内存占用 (MB)
     */
    public static void logAppMemory(Context context) {
        // Queries memory one pid at a time and logs dalvikPrivateDirty, which is in kilobytes,
        // divided by 1024 with integer division; a process under 1 MB prints as 0.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                int[] pids = new int[1];
                pids[0] = processes.get(i).pid;
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
                int memorySize = memoryInfo[0].dalvikPrivateDirty;
                Log.e("AppMemory", processes.get(i).processName + ":" + memorySize / 1024);
            }
        }
    }

    /**
     * 是否为兼容机型，调试模式下始终兼容
     */
    public static boolean isCompatible() {
        // Debug mode short-circuits to true. Otherwise, passing null makes isModelCompatible look
        // up the current model itself.
        if (DebugConfig.enabled) {
            return true;
        }

        return isModelCompatible(null);
    }

    /**
     * @param model 为 null 时使用当前机型判断
     */
    public static boolean isModelCompatible(String model) {
        // Branches are tested from top to bottom, and the first one that matches decides. A model
        // matching none of them is compatible, and so is a null model returned by the lookup
        // below.
        if (model == null) {
            model = app.util.DeviceInfo.getModel();
        }
        if (model == null) return true;

        String manufacturer = android.os.Build.MANUFACTURER;
        // Lowercasing with Locale.ROOT keeps the result independent of the device locale. The
        // manufacturer tests below therefore match through their all-lowercase spelling.
        manufacturer = (manufacturer == null ? "" : manufacturer.toLowerCase(Locale.ROOT));

        if ((manufacturer.contains("Xiaomi") || manufacturer.contains("xiaomi")) &&
                (model.startsWith("Redmi") || model.startsWith("redmi"))) { // 红米手机不兼容
            return false;
        } else if ((manufacturer.contains("Xiaomi") || manufacturer.contains("xiaomi"))
                && model.startsWith("M200")) {
            // Among models with the "M200" prefix, the "M2007J1SC" prefix is accepted outright;
            // every other one passes only when Build.PRODUCT is on ProductChecker's list.
            if (model.startsWith("M2007J1SC")) {
                return true;
            } else if (ProductChecker.isSpecialProduct()) {
                return true;
            } else {
                return false;
            }

        } else if (model.startsWith("Mi Note ")) {
            return false;

        } else if (model.startsWith("MI 6X") || model.startsWith("MI6X") ||
                model.startsWith("Mi 6X")) {

            return false;
        } else if (model.startsWith("vivo")) {
            // Under this prefix, the result is true unless one of the listed sub-prefixes matches,
            // checked with and without the space. The two V3 entries are compared whole and
            // ignoring case, so a longer name that merely starts with one of them still passes.
            return !model.startsWith("vivo X21")
                    && !model.startsWith("vivoX21")
                    && !model.startsWith("vivo Y67")
                    && !model.startsWith("vivoY67")
                    && !model.startsWith("vivo Y51A")
                    && !model.startsWith("vivoY51A")
                    && !model.startsWith("vivo V3M")
                    && !model.startsWith("vivoV3M")
                    && !model.equalsIgnoreCase("vivo V3")
                    && !model.equalsIgnoreCase("vivoV3")
                    && !model.startsWith("vivo Y66");
        } else if (model.startsWith("SM-A8000")) {

            return false;
        } else if (model.startsWith("KIW-TL00H")) {

            return false;
        } else if (model.startsWith("OPPO R9") ||
                model.startsWith("OPPOR9")) {

            return false;
        } else if (model.startsWith("SM-A7108")) {

            return false;
        } else {
            // Any model that reaches this point, including those of other manufacturers, is
            // treated as compatible.
            return true;
        }
    }

    /**
     * getMemoryClass gives the per-app heap limit in MB. The other figures come from this
     * process's Runtime, where totalMemory is the heap currently reserved, printed as totalMemory.
     * For example, 64 MB reserved with 16 MB free prints 48.0 as actually in use.
     */
    public static void printMemoryInfo() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context == null) return;

        ActivityManager am =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) return;

        int memory = am.getMemoryClass();
        System.out.println("\n" + "======memory: " + memory);
        float maxMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / BYTES_PER_MB);
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / BYTES_PER_MB);
        System.out.println("======totalMemory: " + maxMemory);
        System.out.println("======freeMemory: " + freeMemory);
        System.out.println("======实际占用: " + (maxMemory - freeMemory));

    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
     * Intent without subscribing. EXTRA_PLUGGED is 0 on battery and a positive plug type when
     * powered. Only 0 counts as not charging, so the -1 default also gives true.
     */
    public static boolean isCharging() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return false;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return chargingStatus != 0;
    }

    /**
     * Reads the global setting and treats an absent value as 0, meaning off; a missing context
     * also reports off.
     */
    public static boolean isAirplaneMode() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context == null) return false;
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns the capacity property as a battery percentage. Without a context it returns 0; if
     * the call throws, it returns 80, the same value createDefaultDeviceInfo uses.
     */
    public static int getBatteryLevel() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context == null) return 0;

        try {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Throwable e) {
            return 80;
        }
    }

    /**
     * On API 31 and later without BLUETOOTH_CONNECT, it asks for the scan and connect permissions
     * and returns isConnected[0] at once; that is false unless the callback has already run.
     * Otherwise it reads the HEADSET profile directly, and any throwable gives false.
     */
    public static boolean isBluetoothHeadsetConnected() {
        try {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The one-element array lets the permission callback write a result, because a lambda may
        // capture only effectively final locals.
        boolean[] isConnected = {false};

            // 只有Android 12及以上需要处理运行时权限
            if (Build.VERSION.SDK_INT >= 31) { // Build.VERSION_CODES.S
                if (ContextCompat.checkSelfPermission(AppContextHelper.instance.getActivityContext(),
                        Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                    // （Android 12+）动态申请 BLUETOOTH_CONNECT 和 BLUETOOTH_SCAN 权限
                    PermissionRequester.INSTANCE.requestFromActivity(
                            new String[]{
                                    android.Manifest.permission.BLUETOOTH_SCAN,
                                    android.Manifest.permission.BLUETOOTH_CONNECT
                            },
                            "蓝牙权限",
                            "蓝牙检测",
                            () -> {
                                checkBluetoothConnected(isConnected, bluetoothAdapter);
                            });

                    return isConnected[0];
                }
            }

            // 连接状态
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // 检查耳机（HEADSET）协议的连接状态
                int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

                // Only the HEADSET profile is checked, so a device connected only through another
                // profile, such as A2DP, reports false.
                isConnected[0] = headsetState == BluetoothProfile.STATE_CONNECTED;
            }

            return isConnected[0];

        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Writes its answer into isConnected[0]. Without BLUETOOTH_CONNECT it falls back to whether
     * the adapter is enabled, because profile state needs that permission on newer releases. With
     * the permission, it requires an enabled adapter with the HEADSET profile connected.
     */
    public static void checkBluetoothConnected(boolean[] isConnected, BluetoothAdapter bluetoothAdapter) {
        if (ContextCompat.checkSelfPermission(AppContextHelper.instance.getActivityContext(),
                android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

            // 没有连接权限时只检查蓝牙是否开启
            isConnected[0] = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

            return;
        }

        // 连接状态：检查耳机（HEADSET）协议
        isConnected[0] = bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 判断手机是否是Vivo
     *
     * @return true-如果是Vivo
     */
    public static boolean isVivo() {
        // Exact match on Build.MANUFACTURER, ignoring case, so a manufacturer string that only
        // contains the name does not match; a null value gives false.
        String manufacturer = android.os.Build.MANUFACTURER;
        return manufacturer != null && manufacturer.equalsIgnoreCase("vivo");
    }

    /**
     * Calls AudioHelper.requestFocus and AudioHelper.pauseMusic before reading
     * AudioHelper.isMusicActive, so the answer reflects the state after those calls.
     * collectDeviceInfo runs this on every collection.
     */
    public static boolean isMusicPlaying() {
        AudioHelper.requestFocus();
        AudioHelper.pauseMusic();
        boolean isPlaying = AudioHelper.isMusicActive();
        if (isPlaying) {
            Log.d(TAG, "当前有音乐在播放");
        } else {
            Log.d(TAG, "没有音乐在播放");
        }

        return isPlaying;
    }

    /**
     * Three tests run in order and the first positive one wins: build-property markers, then no
     * app resolving a dial intent, then no light sensor. A null context returns false before any
     * test, and an exception in the sensor step also gives false.
     */
    public static boolean isSimulator() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context ==  null) return false;

        String model = Build.MODEL;
        // A single matching marker is enough, for example a fingerprint starting with "generic",
        // or BRAND and DEVICE both starting with "generic".
        boolean isSimulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || "QC_Reference_Phone".equals(Build.BOARD)
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || (Build.BRAND.startsWith("generic") &&
                Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);

        if (isSimulator) {
            return true;
        }

        // 没有可处理拨号 Intent 的应用时视为模拟器
        try {
            Intent intent = new Intent();
            // The number in the tel: URI only makes the intent well formed; what matters is
            // whether any activity handles ACTION_DIAL for it.
            intent.setData(Uri.parse("tel:123456"));
            intent.setAction(Intent.ACTION_DIAL);
            boolean isNotFound = intent.resolveActivity(context.getPackageManager()) == null;
            if (isNotFound) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 没有光线传感器时视为模拟器
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // The sensor lookup decides the final answer, so a device that has a light sensor is
            // reported as real.
            return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs every probe before building the model. Developer mode, USB debugging, headset,
     * charging, tablet, microphone, simulator and root are set to 1 only when detected and
     * otherwise left at the model's default. Bluetooth, flight mode and Wi-Fi get an explicit 1 or
     * 0, and background music gets 1 or 2. The headset probe can start a permission request.
     */
    public static cn.seltenix.baselibrary.model.DeviceInfo collectDeviceInfo() {
        int batteryLevel = getBatteryLevel();
        // Free external storage in bytes, divided by 1,048,576 and truncated to whole MB.
        long availableStorageSize = StorageUtils.getExternalFreeBytes() / (1024 * 1024); // MB
        boolean hasHeadset = hasHeadset();
        boolean isBluetoothOn = isBluetoothEnabled();
        boolean isCharging = isCharging();
        boolean isTablet = isPad();
        boolean isAudioNormal = isAudioModeNormal();
        boolean isDeveloperMode = AppContextHelper.instance.isDevelopmentSettingsEnabled();
        boolean isUsbDebugging = AppContextHelper.instance.isAdbEnabled();
        int volumePercent = getVolumePercent();
        int monitorCount = AppContextHelper.instance.getDisplayCount();

        cn.seltenix.baselibrary.model.DeviceInfo feedback = new cn.seltenix.baselibrary.model.DeviceInfo();

        feedback.setDisplayCount(monitorCount);
        feedback.setRemainingBattery(batteryLevel);
        feedback.setAvailableStorageSize(availableStorageSize);
        if (isDeveloperMode) feedback.setOpenDevSetting(1);
        if (isUsbDebugging) feedback.setOpenUsbDebugSetting(1);
        if (hasHeadset) feedback.setHeadset(1);

        if (isBluetoothOn) {
            feedback.setIsOpenBlue(1);
        } else {
            feedback.setIsOpenBlue(0);
        }

        if (isCharging) feedback.setCharging(1);
        if (isTablet) feedback.setPad(1);
        feedback.setPlatformType(1);
        feedback.setSdkVersion(android.os.Build.VERSION.SDK_INT);
        if (isAudioNormal) feedback.setMicrophone(1);
        feedback.setVolume(volumePercent);
        if (isSimulator()) feedback.setSimulator(1);
        if (AppContextHelper.instance.isDeviceRooted()) feedback.setRoot(1);
        if (isAirplaneMode()) {
            feedback.setFlightMode(1);
        } else {
            feedback.setFlightMode(0);
        }
        if (isWifiConnected()) {
            feedback.setWifi(1);
        } else {
            feedback.setWifi(0);
        }
        if (isMusicPlaying()) {
            feedback.setIsMusicBackground(1);
        } else {
            feedback.setIsMusicBackground(2);
        }

        String systemVersion = android.os.Build.VERSION.RELEASE;
        if (systemVersion != null) feedback.setOsVersionStr(systemVersion);

        String phoneName = app.util.DeviceInfo.getModel();
        // An incompatible device has its model wrapped in the prefix literal plus parentheses, so
        // model "ABC" becomes that prefix followed by "(ABC)". This cannot happen in debug mode,
        // because isCompatible then returns true.
        if (!DeviceInfo.isCompatible()) {
            phoneName = "Redmi(" + phoneName + ")";
        }
        // Only in debug mode, every occurrence of the prefix literal is replaced by the other
        // literal. Since the wrapping above is skipped in debug, this affects only model names
        // that already contain the prefix.
        if (DebugConfig.enabled && phoneName.contains("Redmi")) {
            phoneName = phoneName.replaceAll("Redmi", "红米");
        }
        feedback.setPhoneName(phoneName);

        return feedback;
    }

    /**
     * Fills the model with fixed values and reads nothing from the device except the SDK level.
     * The flags that collectDeviceInfo sets to 1 on detection get 2 here, while Bluetooth gets 0
     * and microphone 1.
     */
    public static cn.seltenix.baselibrary.model.DeviceInfo createDefaultDeviceInfo() {

        cn.seltenix.baselibrary.model.DeviceInfo feedback = new cn.seltenix.baselibrary.model.DeviceInfo();

        feedback.setOpenDevSetting(2);
        feedback.setCharging(2);
        feedback.setPad(2);
        feedback.setRoot(2);
        feedback.setVolume(100);
        feedback.setIsOpenBlue(0);
        feedback.setHeadset(2);
        feedback.setMicrophone(1);
        feedback.setSimulator(2);
        feedback.setPlatformType(1);
        feedback.setSdkVersion(android.os.Build.VERSION.SDK_INT);
        feedback.setDisplayCount(1);
        feedback.setRemainingBattery(80);
        // 10,000 + 240 = 10,240 MB of available storage.
        feedback.setAvailableStorageSize(10000 + 240L);

        return feedback;
    }

    // volume = (streamVolume / maxStreamVolume) * 100
    public static int getVolumePercent() {
        Context context = AppContextHelper.instance.getActivityContext();
        if (context == null) return 0;

        // 获取 AudioManager 实例
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // 获取当前音量和最大音量
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 计算音量百分比
        float percentage = 100 / (float) maxStreamVolume;
        // Multiplies a per-step percentage by the current step and truncates; for example, a
        // maximum of 15 and a volume of 7 gives 6.666... * 7 = 46.66..., which becomes 46.
        int streamVolumePercent = (int)(percentage * streamVolume);

        // 确保音量百分比在0-100范围内
        if (streamVolumePercent < 0) {
            streamVolumePercent = 0;
        }

        // If the maximum were 0, 100 / 0f would be Infinity; a volume of 0 then gives NaN, which
        // casts to 0, and any positive volume casts to Integer.MAX_VALUE, which this clamp brings
        // back to 100.
        if (streamVolumePercent > 100) {
            streamVolumePercent = 100;
        }

        return streamVolumePercent;
    }
}
