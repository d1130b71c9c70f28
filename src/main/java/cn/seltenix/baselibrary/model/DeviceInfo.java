/*
 * Serializable record of device state values, each set and read through a plain getter and setter
 * pair. Most int flags start at 0, but several start at 2 or 1 and the phone name starts as an
 * empty string, so a fresh instance is not all zeros. getPlatformType is the one accessor with
 * logic, and it reports 1 whatever value was stored.
 */
package cn.seltenix.baselibrary.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Until its setter is called, this field and the other int fields with no initializer read as
     * 0.
     */
    private int volume;
    private int simulator; // /是否模拟器
    private int root; // /是否root
    private int sdkVersion; // /SDK版本号
    private String osVersionStr; // /操作系统版本字符串
    /**
     * The explicit 0 is the same as Java's default for an int field.
     */
    private int isOpenBlue  = 0; //是否开启蓝牙
    /**
     * Defaults to 1, which is the only value getPlatformType returns.
     */
    private int platformType = 1;
    /**
     * Starts at 2 rather than 0, as do openDevSetting and openUsbDebugSetting.
     */
    private int isMusicBackground = 2; // 是否有音乐在后台播放
    private int remainingBattery;
    private int charging;
    private int flightMode;
    private int microphone;
    private int headset;
    private int wifi;
    /**
     * Default 2, matching isMusicBackground.
     */
    private int openDevSetting = 2;
    private int openUsbDebugSetting = 2;
    /**
     * Starts non-null, so getPhoneName returns a string until setPhoneName is given null.
     */
    private String phoneName = "";
    /**
     * Held as a long, so sizes past Integer.MAX_VALUE fit without overflow.
     */
    private long availableStorageSize;
    private int pad; // /是否pad
    private int displayCount; // /显示设备数量

    public long getAvailableStorageSize() {
        return availableStorageSize;
    }

    public int getCharging() {
        return charging;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getHeadset() {
        return headset;
    }

    public int getIsMusicBackground() {
        return isMusicBackground;
    }

    public int getIsOpenBlue() {
        return isOpenBlue;
    }

    public int getMicrophone() {
        return microphone;
    }

    public int getOpenDevSetting() {
        return openDevSetting;
    }

    public int getOpenUsbDebugSetting() {
        return openUsbDebugSetting;
    }

    public String getOsVersionStr() {
        return osVersionStr;
    }

    public int getPad() {
        return pad;
    }

    public String getPhoneName() {
        return phoneName;
    }

    /**
     * Any stored value other than 1 is replaced by 1, and 1 itself is returned unchanged. So
     * setPlatformType(2) followed by this call still yields 1.
     */
    public int getPlatformType() {
        if (platformType != 1) {
            return 1;
        }
        return platformType;
    }

    public int getRemainingBattery() {
        return remainingBattery;
    }

    public int getRoot() {
        return root;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public int getSimulator() {
        return simulator;
    }

    public int getVolume() {
        return volume;
    }

    public int getWifi() {
        return wifi;
    }

    public void setAvailableStorageSize(long availableStorageSize) {
        this.availableStorageSize = availableStorageSize;
    }

    public void setCharging(int charging) {
        this.charging = charging;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setFlightMode(int flightMode) {
        this.flightMode = flightMode;
    }

    public void setHeadset(int headset) {
        this.headset = headset;
    }

    public void setIsMusicBackground(int isMusicBackground) {
        this.isMusicBackground = isMusicBackground;
    }

    public void setIsOpenBlue(int isOpenBlue) {
        this.isOpenBlue = isOpenBlue;
    }

    public void setMicrophone(int microphone) {
        this.microphone = microphone;
    }

    public void setOpenDevSetting(int openDevSetting) {
        this.openDevSetting = openDevSetting;
    }

    public void setOpenUsbDebugSetting(int openUsbDebugSetting) {
        this.openUsbDebugSetting = openUsbDebugSetting;
    }

    public void setOsVersionStr(String osVersionStr) {
        this.osVersionStr = osVersionStr;
    }

    public void setPad(int pad) {
        this.pad = pad;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    /**
     * Stores the value as given; only the getter narrows it to 1.
     */
    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setRemainingBattery(int remainingBattery) {
        this.remainingBattery = remainingBattery;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSimulator(int simulator) {
        this.simulator = simulator;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }
}
