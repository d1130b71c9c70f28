/*
 * Shared device-recording constants: four record parameter names, two resource ids, a start and a
 * stop event code, and one brand and model pair.
 */
package app.log2;

public class DeviceRecordConstants {
    public static final String[] recordParamNames = {"Width", "Height", "FPS", "LossRate"};
    public static final int resourceIdPrimary = 33620229;
    public static final int resourceIdSecondary = 16908812;
    public static final int eventCodeStart = 1001;
    public static final int eventCodeStop = 1002;
    public static final String oppoBrand = "OPPO";
    public static final String oppoModel = "PBDM00";
}
