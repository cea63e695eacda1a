/*
 * Mutable holder for phoneNum, platformUserId, sourceType and qrCardNo. Each starts as an empty
 * string, not null.
 */
package com.valteren.whpe.qrcode.bean.request

class ConsumeDetailRequestBody {
    var phoneNum: String? = ""
    var platformUserId: String? = ""
    var sourceType: String? = ""
    var qrCardNo: String? = ""
}
