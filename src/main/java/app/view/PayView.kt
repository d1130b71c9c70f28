/*
 * Holds the callbacks the payment presenter makes on the pay screen: loading state, order created,
 * payment done, or order refused.
 */
package app.view

import app.pay4.PayInfo

/**
 * The pay screen as the payment presenter drives it.
 */
interface PayView {
    fun showLoading()

    fun hideLoading()

    /** The server created the order: pay it with the chosen method. */
    fun startPay(info: PayInfo)

    fun onPaySuccess()

    /** The server refused the order. */
    fun onPayRequestFailed()
}
