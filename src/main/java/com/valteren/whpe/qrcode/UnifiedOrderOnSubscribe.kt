/*
 * Wraps a pay post as an Observable of answer text. The subscriber receives the full answer and
 * reads respCode and data from it itself.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UnifiedOrderOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<String> {

    /**
     * Each subscription repeats the pay call with the same jsonObject; nothing is emitted here
     * except through the handlers.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Disposing the outer stream cancels this call through the emitter.
        emitter.setDisposable(request.service.pay(jsonObject)
            .subscribe(
                UnifiedOrderSuccess(this, emitter),
                UnifiedOrderFailure(emitter)
            ))

    }
}
