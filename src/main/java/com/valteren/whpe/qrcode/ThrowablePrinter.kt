/*
 * Prints a throwable's message with its runtime class name, so an error with a null message still
 * shows its type.
 */
package com.valteren.whpe.qrcode

import io.reactivex.functions.Consumer

object ThrowablePrinter : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        println("error, ${t.message}, it class = ${t.javaClass.name}")
    }

}
