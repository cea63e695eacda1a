/*
 * Holds a single errorCode, which stays empty when the answer omits it.
 */
package com.valteren.whpe.qrcode.bean.ack

class ApplyQrcodeAckBody {
    var errorCode: String = ""
}
