/*
 * Single callback reporting SDK init completion with two integer license results.
 */
package com.tencent.ugc;

public interface TXUgcSdkInitCallback {
    void sdkInitComplete(int licenseResult, int initLicenseResult);
}
