/*
 * Gson fills this from every answer; AnswerSuccess accepts only respCode "01".
 */
package com.valteren.whpe.qrcode.bean.ack

import com.google.gson.JsonElement

/** A whole answer of the server. */
class Ack {
    var respCode: String = ""
    var respMsg: String = ""
    var data: JsonElement? = null
}
