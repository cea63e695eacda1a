/*
 * Mutable holder for phoneNum and qrCardNo, both strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class RefundRequestBody {
    var phoneNum: String? = ""
    var qrCardNo: String? = ""
}
