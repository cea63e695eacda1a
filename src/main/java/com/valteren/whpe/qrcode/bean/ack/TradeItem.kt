/*
 * One tradeData entry; tradeAmount is an Int and stays zero when absent.
 */
package com.valteren.whpe.qrcode.bean.ack

class TradeItem {
    var tradeTime: String = ""
    var tradeType: String = ""
    var tradePayWay: String = ""
    var tradeAmount: Int = 0
}
