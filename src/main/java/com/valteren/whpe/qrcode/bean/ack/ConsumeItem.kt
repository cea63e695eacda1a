/*
 * One entry of the oweData or busData list. amount is a plain Int and stays zero when absent.
 */
package com.valteren.whpe.qrcode.bean.ack

class ConsumeItem {
    var tableTradeNo: String = ""
    var amount: Int = 0
    var orderStatus: String = ""
    var consumeTime: String = ""
    var routeNo: String = ""
    var terminalNo: String = ""
    var cityCode: String = ""
}
