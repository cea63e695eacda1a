/*
 * Mutable holder for phoneNum and checkvalue, both strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QuerySmsRequestBody {
    var phoneNum: String? = ""
    var checkvalue: String? = ""
}
