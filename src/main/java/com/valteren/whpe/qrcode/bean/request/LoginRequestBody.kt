/*
 * Mutable holder for phoneNum and checkCode, both strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class LoginRequestBody {
    var phoneNum: String? = ""
    var checkCode: String? = ""
}
