/*
 * Builds the success and failure consumers that each OnSubscribe class attaches to a service
 * Observable, each bound to the emitter of the outer Observable. There are two kinds of success
 * handler. AnswerTextSuccess forwards the raw answer as JSON text without looking inside it.
 * AnswerSuccess parses the answer into Ack, checks respCode, and emits whatever a reader lambda
 * picks out. AnswerFailure forwards any error unchanged. The named classes below only fix the
 * emitted type and the reader, so each OnSubscribe class is matched with its own pair.
 */
package com.valteren.whpe.qrcode

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valteren.whpe.qrcode.bean.ack.Ack
import com.valteren.whpe.qrcode.bean.ack.CardAmountCircleExceptionRotationAckBody
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/** Emits the whole answer text; the caller reads its respCode. */
open class AnswerTextSuccess(private val emitter: ObservableEmitter<String>) : Consumer<JsonObject> {
    /**
     * One answer always gives exactly one onNext and then onComplete, whatever respCode it holds.
     * toString produces Gson's compact JSON text of the whole object, including respCode, respMsg
     * and data.
     */
    override fun accept(answer: JsonObject) {
        emitter.onNext(answer.toString())
        emitter.onComplete()
    }
}

/** Emits what [read] makes of an answer whose respCode is 01; any other code ends in onError with its respMsg. */
open class AnswerSuccess<T : Any>(
    private val emitter: ObservableEmitter<T>,
    private val read: (Ack) -> T
) : Consumer<JsonObject> {
    /**
     * An exception thrown in here, from parsing or from read, is caught by RxJava's lambda
     * subscriber and sent to the paired failure consumer, which passes it to this same emitter.
     */
    override fun accept(answer: JsonObject) {
        // A fresh Gson maps the answer onto Ack. Members absent from the answer keep Ack's
        // defaults, so an answer with no respCode reads as an empty string and fails the check
        // below.
        val ack = Gson().fromJson(answer, Ack::class.java)
        // Only the exact string "01" succeeds; for example "00", "1" or an empty code all take the
        // error branch.
        if (ack.respCode == "01") {
            // read runs only after the code check, so a reader never sees a failed answer.
            emitter.onNext(read(ack))
            emitter.onComplete()
        } else {
            // respMsg becomes the exception message. An answer without respMsg yields an exception
            // with an empty message, not a null one.
            emitter.onError(Exception(ack.respMsg))
        }
    }
}

/** Hands a failed call on to the emitter. */
open class AnswerFailure<T : Any>(private val emitter: ObservableEmitter<T>) : Consumer<Throwable> {
    /**
     * Receives network, HTTP and conversion errors from the service call, and also anything thrown
     * by the success consumer of the same subscription.
     */
    override fun accept(t: Throwable) {
        emitter.onError(t)
    }
}

/**
 * The String pairs from here down to the ticket queries all emit the full answer text. Because a
 * code other than "01" still arrives through onNext, it is up to each subscriber to tell success
 * from failure.
 */
class QuerySmsSuccess(onSubscribe: QuerySmsOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QuerySmsFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class LoginSuccess(onSubscribe: LoginOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class LoginFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class LoadQrParamSuccess(onSubscribe: LoadQrParamOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class LoadQrParamFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class QueryCardInfoSuccess(onSubscribe: QueryCardInfoOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QueryCardInfoFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class ApplyQrCardSuccess(onSubscribe: ApplyQrCardOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class ApplyQrCardFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class PullQrcodeSuccess(onSubscribe: PullQrcodeOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class PullQrcodeFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class ConsumeDetailQuerySuccess(onSubscribe: ConsumeDetailQueryOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class ConsumeDetailQueryFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class UnifiedOrderSuccess(onSubscribe: UnifiedOrderOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class UnifiedOrderFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class BindOrUnbindPayWaySuccess(onSubscribe: BindOrUnbindPayWayOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class BindOrUnbindPayWayFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class RefundSuccess(onSubscribe: RefundOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class RefundFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class QueryOderSuccess(onSubscribe: QueryOderOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QueryOderFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class VersionCheckSuccess(onSubscribe: VersionCheckOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class VersionCheckFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class MeiTuanHtmlSuccess(onSubscribe: MeiTuanHtmlOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class MeiTuanHtmlFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class TransparentSuccess(onSubscribe: TransparentOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class TransparentFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class QueryBusLineSuccess(onSubscribe: QueryBusLineOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QueryBusLineFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class QueryTicketByLineIdSuccess(onSubscribe: QueryTicketByLineIdOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QueryTicketByLineIdFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class GenerateTicketOrderInfoSuccess(onSubscribe: GenerateTicketOrderInfoOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class GenerateTicketOrderInfoFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class RemoveTicketOrderInfoSuccess(onSubscribe: RemoveTicketOrderInfoOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class RemoveTicketOrderInfoFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class QueryUserTicketInfoSuccess(onSubscribe: QueryUserTicketInfoOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QueryUserTicketInfoFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

class QueryTicketByTicketIdSuccess(onSubscribe: QueryTicketByTicketIdOnSubscribe, emitter: ObservableEmitter<String>) : AnswerTextSuccess(emitter)
class QueryTicketByTicketIdFailure(emitter: ObservableEmitter<String>) : AnswerFailure<String>(emitter)

/**
 * The reader decodes only data, since respCode and respMsg have already been checked. For example,
 * data {"orderNo":"A1","amount":100} emits a body with orderNo A1 and amount 100; fields missing
 * from data keep the body's defaults.
 */
class CardAmountCircleExceptionRatationSuccess(onSubscribe: CardAmountCircleExceptionRatationOnSubscribe, emitter: ObservableEmitter<CardAmountCircleExceptionRotationAckBody>) :
    AnswerSuccess<CardAmountCircleExceptionRotationAckBody>(emitter, { Gson().fromJson(it.data, CardAmountCircleExceptionRotationAckBody::class.java) })
class CardAmountCircleExceptionRatationFailure(emitter: ObservableEmitter<CardAmountCircleExceptionRotationAckBody>) : AnswerFailure<CardAmountCircleExceptionRotationAckBody>(emitter)

/**
 * Decodes data into the list body, so the subscriber receives contentList and the paging fields
 * rather than the whole answer.
 */
class QueryNewsListSuccess(onSubscribe: QueryNewsListOnSubscribe, emitter: ObservableEmitter<QueryNewsListAckBody>) :
    AnswerSuccess<QueryNewsListAckBody>(emitter, { Gson().fromJson(it.data, QueryNewsListAckBody::class.java) })
class QueryNewsListFailure(emitter: ObservableEmitter<QueryNewsListAckBody>) : AnswerFailure<QueryNewsListAckBody>(emitter)

/**
 * Decodes data into the content body, so the subscriber receives contentType and content directly.
 */
class QueryNewsDetailSuccess(onSubscribe: QueryNewsDetailOnSubscribe, emitter: ObservableEmitter<QueryNewsContentAckBody>) :
    AnswerSuccess<QueryNewsContentAckBody>(emitter, { Gson().fromJson(it.data, QueryNewsContentAckBody::class.java) })
class QueryNewsDetailFailure(emitter: ObservableEmitter<QueryNewsContentAckBody>) : AnswerFailure<QueryNewsContentAckBody>(emitter)

/**
 * The identity reader emits the whole Ack, leaving respMsg and the raw data for the subscriber to
 * read.
 */
class QueryCardOrderConsumer(emitter: ObservableEmitter<Ack>) : AnswerSuccess<Ack>(emitter, { it })
class QueryCardOrderErrorConsumer(emitter: ObservableEmitter<Ack>) : AnswerFailure<Ack>(emitter)

/**
 * Works like the card order pair: the whole Ack is emitted when respCode is "01".
 */
class CardAmountCircleRequestConsumer(emitter: ObservableEmitter<Ack>) : AnswerSuccess<Ack>(emitter, { it })
class CardAmountCircleRequestErrorConsumer(emitter: ObservableEmitter<Ack>) : AnswerFailure<Ack>(emitter)

/**
 * data is ignored, so success is only ever reported as true. Any other respCode arrives as
 * onError, never as false.
 */
class CpuAmountCircleConfirmConsumer(emitter: ObservableEmitter<Boolean>) : AnswerSuccess<Boolean>(emitter, { true })
class CpuAmountCircleConfirmErrorConsumer(emitter: ObservableEmitter<Boolean>) : AnswerFailure<Boolean>(emitter)
