/*
 * Mutable holder for one cardNo string that starts empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryCardOrderRequestBody {
    var cardNo: String? = ""
}
