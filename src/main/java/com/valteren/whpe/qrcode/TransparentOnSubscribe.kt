/*
 * Wraps a qrcodeService post as an Observable of raw answer text. The answer is passed on without
 * being read, whatever its respCode.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class TransparentOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<String> {

    /**
     * Each subscription repeats the qrcodeService call with the same jsonObject; nothing is emitted here
     * except through the handlers.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // This subscription lives in the emitter, so disposing the outer Observable disposes it
        // too.
        emitter.setDisposable(request.service.qrcodeService(jsonObject)
            .subscribe(
                TransparentSuccess(this, emitter),
                TransparentFailure(emitter)
            ))

    }
}
