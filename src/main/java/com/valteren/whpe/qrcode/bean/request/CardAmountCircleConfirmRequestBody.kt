/*
 * Nullable cardNo and orderNo, both starting as empty strings.
 */
package com.valteren.whpe.qrcode.bean.request

class CardAmountCircleConfirmRequestBody {
    var cardNo: String? = ""
    var orderNo: String? = ""
}
