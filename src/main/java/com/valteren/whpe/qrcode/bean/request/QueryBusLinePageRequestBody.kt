/*
 * Holds pageNum and pageSize as strings rather than numbers, each starting empty.
 */
package com.valteren.whpe.qrcode.bean.request

class QueryBusLinePageRequestBody {
    var pageNum: String? = ""
    var pageSize: String? = ""
}
