/*
 * Serializable record of one device check: the user, the phone name, the time, five integer result
 * codes and two image URLs. getAllResultIsNormal combines the codes into one pass-or-fail answer.
 */
package devicecheck;

import java.io.Serializable;

public class DeviceCheckResult implements Serializable{
    private String userId;
    private String phoneName;
    /**
     * Kept as text; nothing here enforces a format.
     */
    private String checkTime;
    /**
     * Each result code starts at 1, and only 4 counts as normal below, so a fresh object reports
     * false until all five setters have stored 4.
     */
    private int compatibilityResult = 1;
    private int cameraResult = 1;
    private int microphoneResult= 1;
    private int loudspeakerResult = 1;
    private int photographResult = 1;
    /**
     * Plain strings that callers set and read; the all-normal check ignores them.
     */
    private String cameraImageUrl;
    private String photoImageUrl;

    /**
     * True only when all five codes equal 4. For example, four codes of 4 with microphone still at
     * 1 give false; the id, the phone name, the time and the URLs play no part.
     */
    public boolean getAllResultIsNormal() {
        return getCompatibilityResult() == 4 && getCameraResult() == 4 && getPhotographResult() == 4
                && getMicrophoneResult() == 4 && getLoudspeakerResult() == 4;
    }

    public String getCameraImageUrl() {
        return cameraImageUrl;
    }

    public int getCameraResult() {
        return cameraResult;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public int getCompatibilityResult() {
        return compatibilityResult;
    }

    public int getLoudspeakerResult() {
        return loudspeakerResult;
    }

    public int getMicrophoneResult() {
        return microphoneResult;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public String getPhotoImageUrl() {
        return photoImageUrl;
    }

    public int getPhotographResult() {
        return photographResult;
    }

    public String getUserId() {
        return userId;
    }

    public void setCameraImageUrl(String cameraImageUrl) {
        this.cameraImageUrl = cameraImageUrl;
    }

    public void setCameraResult(int cameraResult) {
        this.cameraResult = cameraResult;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setCompatibilityResult(int compatibilityResult) {
        this.compatibilityResult = compatibilityResult;
    }

    public void setLoudspeakerResult(int loudspeakerResult) {
        this.loudspeakerResult = loudspeakerResult;
    }

    public void setMicrophoneResult(int microphoneResult) {
        this.microphoneResult = microphoneResult;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setPhotoImageUrl(String photoImageUrl) {
        this.photoImageUrl = photoImageUrl;
    }

    public void setPhotographResult(int photographResult) {
        this.photographResult = photographResult;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
