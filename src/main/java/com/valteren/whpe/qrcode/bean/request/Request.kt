/*
 * Envelope of a Head, a JsonObject of data and a sign string. generateSign hashes the plain-Gson
 * text of the head followed by the data.
 */
package com.valteren.whpe.qrcode.bean.request

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valteren.whpe.qrcode.utils.MD5Util

class Request {
    var head = Head()
    var data = JsonObject()
    var sign: String = ""

    /** md5 of the head and data texts as they are sent. */
    fun generateSign(): String {
        val gson = Gson()
        // Plain Gson writes every non-null Head field, empty ones included. The digest is returned
        // but not stored in sign, and any later change to head or data changes the text hashed
        // here.
        return MD5Util().md5Digest(gson.toJson(head) + gson.toJson(data))
    }
}
