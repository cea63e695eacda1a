/*
 * Mutable holder for pageChoose, phoneNum and spaceId, all strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryNewsListRequestBody {
    var pageChoose: String? = ""
    var phoneNum: String? = ""
    var spaceId: String? = ""
}
