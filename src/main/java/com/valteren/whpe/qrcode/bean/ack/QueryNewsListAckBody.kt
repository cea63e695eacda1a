/*
 * QueryNewsListSuccess decodes data into this; contentList stays empty when absent.
 */
package com.valteren.whpe.qrcode.bean.ack

class QueryNewsListAckBody {
    var spaceId: String = ""
    var pageChoose: String = ""
    var contentList = ArrayList<QueryNewsListItem>()
}
