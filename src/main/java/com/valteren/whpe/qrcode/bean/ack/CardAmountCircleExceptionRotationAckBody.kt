/*
 * CardAmountCircleExceptionRatationSuccess decodes answer data into this; missing fields keep
 * defaults.
 */
package com.valteren.whpe.qrcode.bean.ack

class CardAmountCircleExceptionRotationAckBody {
    var orderNo: String = ""
    var amount: Int = 0
}
