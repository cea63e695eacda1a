/*
 * Mutable holder of order fields: rechargeAmount is an Int starting at 0, and the rest are strings
 * starting empty.
 */
package com.valteren.whpe.qrcode.bean.request

class UnifiedOrderRequestBody {
    var rechargeAmount: Int = 0
    var payPurpose: String? = ""
    var cardNo: String? = ""
    var payWay: String? = ""
    var phoneNum: String? = ""
    var cardArea: String? = ""
    var readWay: String? = ""
    var balance: String? = ""
    var preOrderId: String? = ""
}
