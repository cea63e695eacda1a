/*
 * Prints each string after an arrow prefix; a null value prints as "null".
 */
package com.valteren.whpe.qrcode

import io.reactivex.functions.Consumer

object StringPrinter : Consumer<String> {

    override fun accept(t: String?) {
        println("-------> $t")
    }

}
