/*
 * Groups three lists; any list absent from the answer stays empty.
 */
package com.valteren.whpe.qrcode.bean.ack

class ConsumeDetailAckBody {
    var oweData = ArrayList<ConsumeItem>()
    var tradeData = ArrayList<TradeItem>()
    var busData = ArrayList<ConsumeItem>()
}
