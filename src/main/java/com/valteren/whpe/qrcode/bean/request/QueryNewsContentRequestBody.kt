/*
 * Mutable holder for one contentId string that starts empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryNewsContentRequestBody {
    var contentId: String? = ""
}
