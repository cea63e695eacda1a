/*
 * Mutable holder for selectType, selectPramType and selectPram, all strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class OrderQueryRequestBody {
    var selectType: String? = ""
    var selectPramType: String? = ""
    var selectPram: String? = ""
}
