package app.pay4

import java.io.Serializable

/**
 * 支付信息
 */
class PayOrder : Serializable {


    /**
     * 课程表id
     */
    var scheduleId: String = ""

    /**
     * 学生id
     */
    var studentId: String = ""

    /**
     * 支付金额
     */
    var payMoney: String? = null

    /**
     * 回调地址
     */
    var callbackUrl: String? = null

    /**
     * 支付方式(100-h5 200-jsapi微信公众号支付, 300-支付宝客户端支付, 400-微信APP支付)
     */
    var payWay: Array<Int?>? = null


    /**
     * 过期时间
     */
    var expirationTime: Long? = null

}
