/*
 * Posts one stored body to cpuCard and emits the decoded rotation body instead of raw text. Unlike
 * the String wrappers, this one passes through AnswerSuccess, so a respCode other than "01"
 * reaches the subscriber as an error carrying respMsg.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject
import com.valteren.whpe.qrcode.bean.ack.CardAmountCircleExceptionRotationAckBody

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CardAmountCircleExceptionRatationOnSubscribe(
    private val request: QrcodeRequest,
    private val jsonObject: JsonObject
) :
    ObservableOnSubscribe<CardAmountCircleExceptionRotationAckBody> {

    /**
     * Emits the typed ack body rather than a String. Each subscription calls cpuCard again with
     * the same jsonObject; only the handlers emit on the emitter, which holds the call.
     */
    override fun subscribe(emitter: ObservableEmitter<CardAmountCircleExceptionRotationAckBody>) {
        // The handler pair fixes the output type; switching to another handler pair would change
        // what subscribers receive.
        emitter.setDisposable(request.service.cpuCard(jsonObject)
            .subscribe(
                CardAmountCircleExceptionRatationSuccess(this, emitter),
                CardAmountCircleExceptionRatationFailure(emitter)
            ))

    }
}
