/*
 * Serializable holder for one payment result code, which reads -10 until it is set.
 */
package app.model;

import java.io.Serializable;

public class WxPayResultHolder implements Serializable {
    private int wxPayResult = -10;

    public int getWxPayResult() {
        return this.wxPayResult;
    }

    public void setWxPayResult(int wxPayResult) {
        this.wxPayResult = wxPayResult;
    }
}
