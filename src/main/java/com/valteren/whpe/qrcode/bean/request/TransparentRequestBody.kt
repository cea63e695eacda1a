/*
 * Mutable holder for one content string that starts empty.
 */
package com.valteren.whpe.qrcode.bean.request

class TransparentRequestBody {
    var content: String? = ""
}
