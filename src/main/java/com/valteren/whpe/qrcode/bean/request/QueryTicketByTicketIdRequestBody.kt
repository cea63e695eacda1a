/*
 * Mutable holder for one ticketId string that starts empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryTicketByTicketIdRequestBody {
    var ticketId: String? = ""
}
