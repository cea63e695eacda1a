/*
 * Mutable holder for phoneNum and qrPayType, both strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QrcodeStatusQueryRequestBody {
    var phoneNum: String? = ""
    var qrPayType: String? = ""
}
