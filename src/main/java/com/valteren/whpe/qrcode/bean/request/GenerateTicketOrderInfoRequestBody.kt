/*
 * Mutable holder for routeRunId and ticketCount, both kept as strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class GenerateTicketOrderInfoRequestBody {
    var routeRunId: String? = ""
    var ticketCount: String? = ""
}
