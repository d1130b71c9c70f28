/*
 * Shares one holder between the two screens, so the callback screen can store a pay result that
 * the pay screen later reads.
 */
package app.payevent;

import app.model.WxPayResultHolder;

/**
 * Hands the WeChat pay result from the WeChat callback screen to the pay screen.
 */
public final class PayEventHolder {
    /**
     * Created eagerly and never replaced, so both screens see the same payResult field.
     */
    private static final PayEventHolder HOLDER = new PayEventHolder();

    /** The result waiting for the pay screen, or null. */
    public WxPayResultHolder payResult;

    private PayEventHolder() {
    }

    public static PayEventHolder getHolder() {
        return HOLDER;
    }
}
