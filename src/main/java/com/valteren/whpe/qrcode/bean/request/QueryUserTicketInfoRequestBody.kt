/*
 * Mutable holder for one ticketStatus string that starts empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryUserTicketInfoRequestBody {
    var ticketStatus: String? = ""
}
