/*
 * Both fields are nullable but start as empty strings, not null.
 */
package com.valteren.whpe.qrcode.bean.request

class ApplyQrcodeRequestBody {
    var phoneNum: String? = ""
    var qrPayType: String? = ""
}
