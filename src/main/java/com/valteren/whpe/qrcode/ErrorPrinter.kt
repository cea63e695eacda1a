/*
 * RxJava error consumer that prints only the throwable's message, which may be null.
 */
package com.valteren.whpe.qrcode

import io.reactivex.functions.Consumer

object ErrorPrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        println("error = ${t.message}")
    }

}
