/*
 * Plain holder for three nullable update values, with getters and setters and no logic of its own.
 */
package app.update;

import java.io.Serializable;

import androidx.annotation.Nullable;

/**
 * Implements Serializable, so it can go through Java object serialization. The boxed Integer
 * fields keep an absent value as null rather than 0.
 */
public final class AppUpdateInfo implements Serializable {

    @Nullable
    private Integer appVersion;

    @Nullable
    private String downloadUrl;

    @Nullable
    private Integer minAppVersion;

    @Nullable
    public final Integer getAppVersion() {
        return appVersion;
    }

    @Nullable
    public final String getDownloadUrl() {
        return downloadUrl;
    }

    @Nullable
    public final Integer getMinAppVersion() {
        return minAppVersion;
    }

    public final void setAppVersion(@Nullable Integer appVersion) {
        this.appVersion = appVersion;
    }

    public final void setDownloadUrl(@Nullable String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void setMinAppVersion(@Nullable Integer minAppVersion) {
        this.minAppVersion = minAppVersion;
    }
}
