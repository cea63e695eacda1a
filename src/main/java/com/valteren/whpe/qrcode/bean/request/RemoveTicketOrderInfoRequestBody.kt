/*
 * Mutable holder for ticketId and preOrderId, both strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class RemoveTicketOrderInfoRequestBody {
    var ticketId: String? = ""
    var preOrderId: String? = ""
}
