/*
 * Mutable header strings that all start empty, so plain Gson writes every one of them, while
 * HeadWithoutEmptyStringTypeAdapter drops the empty ones.
 */
package com.valteren.whpe.qrcode.bean.request

class Head {
    var appId: String? = ""
    var appVersion: String? = ""
    var cityCode: String? = ""
    var cityQrParamVersion: String? = ""
    var currentTime: String? = ""
    var cmdType: String? = ""
    var uid: String? = ""
    var token: String? = ""
}
