/*
 * Wraps a baseService post as an Observable of raw answer text. The login, SMS and version check
 * classes share this endpoint, so the stored jsonObject carries what is requested.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class LoadQrParamOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<String> {

    /**
     * Each subscription calls baseService again with the same jsonObject; only the handlers below
     * emit on the emitter, which holds the call.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Through setDisposable, cancelling the outer stream cancels this call.
        emitter.setDisposable(request.service.baseService(jsonObject)
            .subscribe(
                LoadQrParamSuccess(this, emitter),
                LoadQrParamFailure(emitter)
            ))

    }
}
