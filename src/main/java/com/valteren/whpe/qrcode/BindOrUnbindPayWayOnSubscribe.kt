/*
 * Posts one stored request body to the pay endpoint and exposes the raw answer text as an
 * Observable. The same endpoint also serves refund, order query and unified order requests, so
 * only jsonObject says which operation is asked for.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BindOrUnbindPayWayOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<String> {

    /**
     * Each subscription calls pay again with the same jsonObject; only the handlers below emit
     * on the emitter, which holds the call.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Handing the subscription to the emitter means disposing the outer stream also stops this
        // call.
        emitter.setDisposable(request.service.pay(jsonObject)
            .subscribe(
                BindOrUnbindPayWaySuccess(this, emitter),
                BindOrUnbindPayWayFailure(emitter)
            ))

    }
}
