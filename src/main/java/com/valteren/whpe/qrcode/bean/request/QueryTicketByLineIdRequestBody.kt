/*
 * Mutable holder for routeId, queryType and runDate, all kept as strings that start empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryTicketByLineIdRequestBody {
    var routeId: String? = ""
    var queryType: String? = ""
    var runDate: String? = ""
}
