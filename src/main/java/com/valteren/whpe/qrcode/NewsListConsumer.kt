/*
 * Takes a news list reply and sends a separate detail query for each entry, reusing the same head.
 * Each result goes to a printer bound to that entry.
 */
package com.valteren.whpe.qrcode

import com.google.gson.Gson
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody
import com.valteren.whpe.qrcode.bean.request.Head
import com.valteren.whpe.qrcode.bean.request.QueryNewsContentRequestBody

import io.reactivex.functions.Consumer

class NewsListConsumer(private val head: Head) :
    Consumer<QueryNewsListAckBody> {

    override fun accept(t: QueryNewsListAckBody) {
        println("--> 广告列表查询应答 = ${Gson().toJson(t)}")
        // An empty contentList sends no detail queries, and the returned subscriptions are not
        // stored.
        t.contentList.forEach {
            val body = QueryNewsContentRequestBody()
            body.contentId = it.contentId
            // Passing the entry to NewsContentPrinter lets the HTML file be named after its
            // contentName.
            QrcodeRequest.getInstance(QrcodeRequest.BASEURL).queryNewsDetail(
                head, body
            )
                .subscribe(
                    NewsContentPrinter(it), NewsContentErrorPrinter
                )
        }
    }

}
