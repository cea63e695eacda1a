/*
 * Same cardNo and orderNo pair as the other card amount bodies.
 */
package com.valteren.whpe.qrcode.bean.request

class CardAmountCircleExceptionRotationRequestBody {
    var cardNo: String? = ""
    var orderNo: String? = ""
}
