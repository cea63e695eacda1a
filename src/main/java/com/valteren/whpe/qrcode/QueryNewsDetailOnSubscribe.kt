/*
 * Posts the stored body to news and emits only the decoded content body. An answer whose respCode
 * is not "01" becomes onError carrying respMsg, so subscribers receive only content that passed
 * that check.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class QueryNewsDetailOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<QueryNewsContentAckBody> {

    /**
     * Emits the typed content body, not a String. Each subscription repeats the news call with the
     * same jsonObject; only the handlers emit on the emitter, which holds the call.
     */
    override fun subscribe(emitter: ObservableEmitter<QueryNewsContentAckBody>) {
        // The emitter owns this inner subscription, so cancelling the outer stream cancels the
        // call.
        emitter.setDisposable(request.service.news(jsonObject)
            .subscribe(
                QueryNewsDetailSuccess(
                    this,
                    emitter
                ),
                QueryNewsDetailFailure(emitter)
            ))

    }
}
