/*
 * One contentList entry, pairing a contentId with its contentName.
 */
package com.valteren.whpe.qrcode.bean.ack

class QueryNewsListItem {
    var contentId: String = ""
    var contentName: String = ""
}
