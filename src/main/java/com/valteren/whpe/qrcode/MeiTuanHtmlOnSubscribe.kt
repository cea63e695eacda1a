/*
 * Wraps the meiTuanHtml post as an Observable of answer text. It is the only class that uses this
 * endpoint. The answer is passed on whole, so any respCode check falls to the subscriber.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MeiTuanHtmlOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<String> {

    /**
     * Each subscription repeats the meiTuanHtml call with the same jsonObject; nothing is emitted
     * here except through the two handlers.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Disposing the outer stream disposes this inner call, because the emitter holds its
        // subscription.
        emitter.setDisposable(request.service.meiTuanHtml(jsonObject)
            .subscribe(
                MeiTuanHtmlSuccess(
                    this,
                    emitter
                ),
                MeiTuanHtmlFailure(emitter)
            ))

    }
}
