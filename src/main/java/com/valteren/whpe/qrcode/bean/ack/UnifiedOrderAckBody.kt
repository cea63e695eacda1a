/*
 * payParam stays a raw JsonObject, so its members are read by key.
 */
package com.valteren.whpe.qrcode.bean.ack

import com.google.gson.JsonObject

class UnifiedOrderAckBody {
    var cardNo: String = ""
    var merchantOrderNo: String = ""
    var payParam = JsonObject()
}
