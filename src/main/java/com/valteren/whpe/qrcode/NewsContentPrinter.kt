/*
 * Handles one detail reply for the list item it was built with. It logs the whole reply as JSON
 * and, for HTML content, converts the content and writes it to a file named after the item's
 * contentName.
 */
package com.valteren.whpe.qrcode

import com.google.gson.Gson
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListItem
import com.valteren.whpe.qrcode.utils.RichText2Html

import io.reactivex.functions.Consumer

class NewsContentPrinter (private val item: QueryNewsListItem): Consumer<QueryNewsContentAckBody> {

    override fun accept(body: QueryNewsContentAckBody) {
        println("--> 查询广告详情应答 = ${Gson().toJson(body)}" )
        // The match ignores case, so "HTML" also qualifies; any other content type is only logged
        // and no file is written.
        if (body.contentType.equals("html", true)) {
            val html = RichText2Html.transContent(body.content)
            println("---> html = $html" )
            // html content is written to a file in the working directory
            println("--> html file path = ${RichText2Html.creatHtml(System.getProperty("user.dir"), item.contentName, html)}")
        }
    }

}
