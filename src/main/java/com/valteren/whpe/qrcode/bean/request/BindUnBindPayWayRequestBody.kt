/*
 * Three nullable fields, each starting as an empty string.
 */
package com.valteren.whpe.qrcode.bean.request

class BindUnBindPayWayRequestBody {
    var phoneNum: String? = ""
    var payWayCode: String? = ""
    var operateType: String? = ""
}
