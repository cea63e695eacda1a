/*
 * Mutable holder for payWay, phoneNum, platformUserId and qrCardNo, each starting empty.
 */
package com.valteren.whpe.qrcode.bean.request

class PullQrcodeRequestBody {
    var payWay: String? = ""
    var phoneNum: String? = ""
    var platformUserId: String? = ""
    var qrCardNo: String? = ""
}
