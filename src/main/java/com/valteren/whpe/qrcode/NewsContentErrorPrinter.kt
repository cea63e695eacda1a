/*
 * Error consumer for the detail query that prints the throwable's message after a fixed prefix.
 */
package com.valteren.whpe.qrcode

import io.reactivex.functions.Consumer

object NewsContentErrorPrinter: Consumer<Throwable> {

    override fun accept(e: Throwable) {
        println("--> 查询广告详情 失败 error = ${e.message}")
    }

}
