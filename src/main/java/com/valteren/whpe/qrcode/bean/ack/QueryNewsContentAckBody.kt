/*
 * QueryNewsDetailSuccess decodes data into this; both fields default to empty.
 */
package com.valteren.whpe.qrcode.bean.ack

class QueryNewsContentAckBody {
    var contentType: String = ""
    var content: String = ""
}
