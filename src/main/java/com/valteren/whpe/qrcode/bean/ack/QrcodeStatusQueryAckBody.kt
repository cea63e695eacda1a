/*
 * Card status fields; balance and deposit are Ints, zero when absent.
 */
package com.valteren.whpe.qrcode.bean.ack

class QrcodeStatusQueryAckBody {
    var platformUserId: String = ""
    var qrCardNo: String = ""
    var qrCardStatus: String = ""
    var balance: Int = 0
    var deposit: Int = 0
}
