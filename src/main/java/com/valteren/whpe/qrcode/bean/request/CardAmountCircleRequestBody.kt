/*
 * Nullable cardNo and orderNo; both are empty until set.
 */
package com.valteren.whpe.qrcode.bean.request

class CardAmountCircleRequestBody {
    var cardNo: String? = ""
    var orderNo: String? = ""
}
