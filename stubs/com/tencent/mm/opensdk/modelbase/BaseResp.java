// Stand-in for the WeChat OpenSDK (a billing service): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 paid, -1 failed, -2 cancelled by the user. */
    public int errCode;

    public abstract int getType();
}
