/*
 * RxJava consumer that prints each acknowledgement string JSON-quoted through Gson.
 */
package com.valteren.whpe.qrcode

import com.google.gson.Gson

import io.reactivex.functions.Consumer

object AckStringPrinter : Consumer<String> {

    override fun accept(t: String?) {
        println("ack = ${Gson().toJson(t)}")
    }

}
