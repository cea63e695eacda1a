/*
 * Carries one qrData string, which stays empty when the answer lacks it.
 */
package com.valteren.whpe.qrcode.bean.ack

class PullQrcodeAckBody {
    var qrData: String = ""
}
