/*
 * Error consumer for the list query that prints a fixed prefix and the throwable's message.
 */
package com.valteren.whpe.qrcode

import io.reactivex.functions.Consumer

object NewsListErrorPrinter: Consumer<Throwable> {

    override fun accept(e: Throwable) {
        println("--> 广告列表查询失败  error = ${e.message}")
    }

}
