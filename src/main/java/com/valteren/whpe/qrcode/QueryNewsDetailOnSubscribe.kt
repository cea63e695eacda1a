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
     * same jsonObject; only the handlers touch the emitter.
     */
    override fun subscribe(emitter: ObservableEmitter<QueryNewsContentAckBody>) {
        request.service.news(jsonObject)
            .subscribe(
                QueryNewsDetailSuccess(
                    this,
                    emitter
                ),
                QueryNewsDetailFailure(emitter)
            )

    }
}
