/*
 * Posts the stored body to news, the same endpoint as the detail query, and emits the decoded list
 * body. A respCode other than "01" ends the stream with an error carrying respMsg.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class QueryNewsListOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<QueryNewsListAckBody> {

    /**
     * Emits the typed list body. Each subscription repeats the news call with the same jsonObject;
     * only the handlers emit on the emitter, which holds the call.
     */
    override fun subscribe(emitter: ObservableEmitter<QueryNewsListAckBody>) {
        // The emitter keeps this subscription and disposes it together with the outer stream.
        emitter.setDisposable(request.service.news(jsonObject)
            .subscribe(
                QueryNewsListSuccess(this, emitter),
                QueryNewsListFailure(emitter)
            ))

    }
}
