/*
 * Serializable holder for payment parameters: an H5 redirect string, a map, and a pay type, with
 * shared pay-way codes and WeChat and Alipay result codes.
 */
package app.pay4

import java.io.Serializable

/**
 * 支付参数
 */
class PayInfo : Serializable {

    /**
     * h5支付跳转地址
     */
    var payInfoStr: String? = null

    var wxDO: Map<String, Any>? = null
    /**
     * Defaults to 0, which matches none of the PAY_WAY codes.
     */
    var payType: Int? = 0

    companion object{
        const val PAY_WAY_JSAPI = 200
        const val PAY_WAY_WECHAT = 400
        const val PAY_WAY_ALIPAY = 300
        const val PAY_WAY_H5 = 100

        //微信支付成功
        const val WX_PAY_SUCCESS = 0;
        //微信支付失败
        const val WX_PAY_ERROR = -1;
        //微信支付取消
        const val WX_PAY_CACEL = -2;

        //调用支付宝时，状态码字符串
        const val ALI_PAY_SUCCESS = "9000"; //成功
        const val ALI_PAY_CANCEL = "6001"; //取消
        /**
         * Same value as ALI_PAY_CANCEL, but as an Int for numeric comparisons.
         */
        const val ALI_PAY_CANCEL_INT = 6001; //取消
        const val ALI_PAY_ERROR_INT = 4000; //失败
    }
}
