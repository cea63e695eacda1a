/*
 * Mutable holder for a single phoneNum string that starts empty.
 */
package com.valteren.whpe.qrcode.bean.request

class MTHtmlRequestBody {
    var phoneNum: String? = ""
}
