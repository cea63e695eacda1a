/*
 * Wraps a set of JSON commands to one mobile QR-code payment server behind Retrofit and RxJava.
 * Each public method follows the same steps: it stamps a command name into the caller's Head,
 * turns the body into a JSON tree, signs the request, and packs head, data and sign into one
 * JsonObject. It then returns a lazy Observable whose OnSubscribe sends that object through the
 * shared QrcodeService. A single instance, built through getInstance, owns the OkHttp client and
 * the Retrofit service, so every call shares one base URL and one set of timeouts. When FORTEST is
 * set, several methods emit canned JSON instead of calling the server.
 */
package com.valteren.whpe.qrcode

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.valteren.whpe.qrcode.bean.ack.Ack
import com.valteren.whpe.qrcode.bean.ack.ApplyQrcodeAckBody
import com.valteren.whpe.qrcode.bean.ack.CardAmountCircleExceptionRotationAckBody
import com.valteren.whpe.qrcode.bean.ack.ConsumeDetailAckBody
import com.valteren.whpe.qrcode.bean.ack.ConsumeItem
import com.valteren.whpe.qrcode.bean.ack.PullQrcodeAckBody
import com.valteren.whpe.qrcode.bean.ack.QrcodeStatusQueryAckBody
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody
import com.valteren.whpe.qrcode.bean.ack.TradeItem
import com.valteren.whpe.qrcode.bean.ack.UnifiedOrderAckBody
import com.valteren.whpe.qrcode.bean.request.ApplyQrcodeRequestBody
import com.valteren.whpe.qrcode.bean.request.BindUnBindPayWayRequestBody
import com.valteren.whpe.qrcode.bean.request.CardAmountCircleConfirmRequestBody
import com.valteren.whpe.qrcode.bean.request.CardAmountCircleExceptionRotationRequestBody
import com.valteren.whpe.qrcode.bean.request.CardAmountCircleRequestBody
import com.valteren.whpe.qrcode.bean.request.ConsumeDetailRequestBody
import com.valteren.whpe.qrcode.bean.request.GenerateTicketOrderInfoRequestBody
import com.valteren.whpe.qrcode.bean.request.Head
import com.valteren.whpe.qrcode.bean.request.HeadWithoutEmptyStringTypeAdapter
import com.valteren.whpe.qrcode.bean.request.LoadQrParamConfigRequestBody
import com.valteren.whpe.qrcode.bean.request.LoginRequestBody
import com.valteren.whpe.qrcode.bean.request.MTHtmlRequestBody
import com.valteren.whpe.qrcode.bean.request.OrderQueryRequestBody
import com.valteren.whpe.qrcode.bean.request.PullQrcodeRequestBody
import com.valteren.whpe.qrcode.bean.request.QrcodeStatusQueryRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryBusLinePageRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryCardOrderRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryNewsContentRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryNewsListRequestBody
import com.valteren.whpe.qrcode.bean.request.QuerySmsRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryTicketByLineIdRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryTicketByTicketIdRequestBody
import com.valteren.whpe.qrcode.bean.request.QueryUserTicketInfoRequestBody
import com.valteren.whpe.qrcode.bean.request.RefundRequestBody
import com.valteren.whpe.qrcode.bean.request.RemoveTicketOrderInfoRequestBody
import com.valteren.whpe.qrcode.bean.request.Request
import com.valteren.whpe.qrcode.bean.request.TransparentRequestBody
import com.valteren.whpe.qrcode.bean.request.UnifiedOrderRequestBody
import com.valteren.whpe.qrcode.utils.MD5Util

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so instances come only from getInstance in the companion. The
 * default URL applies only to a direct call without an argument, which only code inside the class
 * can make.
 */
class QrcodeRequest private constructor(baseurl: String = "http://192.168.31.205:8080/") {
    /**
     * Holds the URL given at construction. The service is built from it once in init, so assigning
     * a new value later does not redirect requests that go through service.
     */
    var baseurl = baseurl
    /**
     * Plain Gson shared by every method. It turns bodies into JSON trees, turns head and data into
     * the strings placed in the request envelope, and serializes the canned test acks.
     */
    val mGson = Gson()

    /**
     * Always assigned in init, so it is set before any request method can run. Several methods
     * pass it to their OnSubscribe objects through this.
     */
    lateinit var service: QrcodeService

    private val mGsonWithFilter: Gson = GsonBuilder().registerTypeAdapter(Head::class.java, HeadWithoutEmptyStringTypeAdapter()).create()

    private var cityCode: String = ""
    private var appId: String = ""
    private var appVersion: String = ""

    // when true, return canned responses instead of calling the server
    private var FORTEST: Boolean = false


    /**
     * Runs once per instance. Since the constructor is private and guarded by getInstance, that
     * normally means once per process.
     */
    init {
        // Read, write and connect timeouts all use TIMEOUT seconds, which is 20 with the
        // companion's value. The logging interceptor at BASIC level logs only the request and
        // response lines, not headers or bodies.
        val client = OkHttpClient.Builder()
                .readTimeout(
                        TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(
                        TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(
                        TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(
                        HttpLoggingInterceptor().setLevel(
                                HttpLoggingInterceptor.Level.BASIC
                        )
                )
                .build()

        // The Gson converter and the RxJava2 call adapter let QrcodeService methods take
        // JSON-serializable arguments and return Observables, which the OnSubscribe objects and
        // the cpuCard calls below subscribe to.
        service = Retrofit.Builder()
                .baseUrl(this.baseurl)
                .client(client)
                .addConverterFactory(
                        GsonConverterFactory.create()
                )
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create()
                ).build()
                .create(QrcodeService::class.java)
    }

    /**获取短信校验码*/
    fun querySms(head: Head, body: QuerySmsRequestBody): Observable<String>{
        // A fresh Request is built per call, but its head is the caller's own Head object, not a
        // copy.
        val request = Request()
        request.head = head
        // This writes into the caller's Head. Reusing one Head across calls leaves it holding the
        // cmdType of whichever method ran last.
        request.head.cmdType = "sendCheckMsg"
        val util = MD5Util()
        var checkvalue: String = ""
        try{
            // Hashes cityCode and phoneNum concatenated, appends currentTime to that digest,
            // hashes again and keeps the first five characters. For example, cityCode "00000001"
            // and phone "13800000000" give md5Digest("0000000113800000000"); currentTime is
            // appended to that and hashed again. Because the check value depends on currentTime,
            // head.currentTime must be set before this call.
            checkvalue = util.md5Digest(util.md5Digest(head.cityCode + body.phoneNum) + head.currentTime).substring(0, 5)
        } catch (e: Exception){
            e.printStackTrace()
        }
        // Set before the body is converted below, so the check value is part of the data that gets
        // signed and sent.
        body.checkvalue = checkvalue

        // asJsonObject requires the body to serialize to a JSON object. A body that serialized to
        // a primitive or null would throw here.
        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        // generateSign runs only after cmdType and data are assigned, so any field it reads
        // already holds this call's values. Moving it earlier would sign stale values.
        request.sign = request.generateSign()

        // addProperty with a String stores head and data as JSON-encoded strings, not nested
        // objects. The envelope therefore looks like
        // {"head":"{\"cmdType\":\"sendCheckMsg\",...}","data":"{...}","sign":"..."}.
        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        // Writes the command name to standard output on every call, including in test mode.
        println("--> request = " + request.head.cmdType)

        // Observable.create is lazy: QuerySmsOnSubscribe runs only when something subscribes, and
        // again on each further subscription. Each subscription therefore sends the same signed
        // envelope once more.
        val observable = Observable.create(
                QuerySmsOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**手机号码登录*/
    fun login(head: Head, body: LoginRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        // Same envelope steps as querySms but without a check value. Only the command name and the
        // body type differ.
        request.head.cmdType = "toLogin"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                LoginOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**加载码牌参数配置*/
    fun loadQrParam(head: Head, body: LoadQrParamConfigRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        // The body here is a LoadQrParamConfigRequestBody; the envelope steps match login.
        request.head.cmdType = "cityParamConfig"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                LoadQrParamOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**查询二维码账户信息*/
    fun queryCardInfo(head: Head, body: QrcodeStatusQueryRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "cardInfoCheck"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable: Observable<String>
        // FORTEST is a private field that no shown method sets, so every request here normally
        // takes the else branch.
        if(FORTEST){
            val ackBody = QrcodeStatusQueryAckBody()
            // In test mode the phone number alone picks the result: this number gets an ack with
            // no account fields filled, and any other number gets the fixed account below.
            if(body.phoneNum == "13000000000"){
                // the test number gets an empty account
            }else{
                ackBody.platformUserId = "123456789012"
                ackBody.qrCardNo = "74185296307418529630"
                ackBody.qrCardStatus = "01"
                ackBody.balance = 10000
                ackBody.deposit = 0
            }
            // The canned ack is serialized with mGson, so subscribers receive a JSON string just
            // as they would from the server path.
            observable = Observable.create(
                    object: ObservableOnSubscribe<String>{
                        override fun subscribe(it: ObservableEmitter<String>) {
                            it.onNext(mGson.toJson(ackBody))
                        }

                    }
            )
        }else{
            observable = Observable.create(
                    QueryCardInfoOnSubscribe(this, requestDic)
            )
        }

        return observable
    }

    /**申请开卡*/
    fun applyQrCard(head: Head, body: ApplyQrcodeRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "openQrCard"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable: Observable<String>
        // The test ack differs only in errorCode, chosen by the same phone-number comparison as in
        // queryCardInfo.
        if(FORTEST){
            val ackBody = ApplyQrcodeAckBody()
            if(body.phoneNum == "13000000000"){
                ackBody.errorCode = "09"
            }else{
                ackBody.errorCode = "01"
            }
            observable = Observable.create(
                    object: ObservableOnSubscribe<String>{
                        override fun subscribe(it: ObservableEmitter<String>) {
                            it.onNext(mGson.toJson(ackBody))
                        }
                    }
            )
        }else{
            observable = Observable.create(
                    ApplyQrCardOnSubscribe(this, requestDic)
            )
        }

        return observable
    }

    /**拉取码牌信息*/
    fun pullQrcode(head: Head, body: PullQrcodeRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "pullQrCode"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable: Observable<String>
        if(FORTEST){
            // The test ack carries one fixed qrData string, whatever the body contains.
            val ackBody = PullQrcodeAckBody()
            ackBody.qrData = "80020810000000000000011000000000000000000110000001100000010100050000F8410BABB61F04CE4E2636CDC8D537791309DC98338C52BDA309A4EBDA444B912030123101200101001FBAA596B117344870418AE00C3AFA0BC43F5602E406259EA94F96DD2D7C734E4275D91DB83F5AB56271404EF50322BB7592FBCDD74BBD0FBFCCC08898CE94994A911A2300A177C6FBF2C9F01390A5ED8325716B5AAA8C893D4BDC459EB4623A9C4A309AEC60FE28082A9CA68D16C3FB5BD6DC7F7DEED7BAE6A948DA9A3374E5D74C4B68E9"
            observable = Observable.create(
                    object: ObservableOnSubscribe<String>{
                        override fun subscribe(it: ObservableEmitter<String>) {
                            it.onNext(mGson.toJson(ackBody))
                        }

                    }
            )
        }else{
            observable = Observable.create(
                    PullQrcodeOnSubscribe(this, requestDic)
            )
        }
        return observable
    }

    /**消费明细查询*/
    fun consumeDetailQuery(head: Head, body: ConsumeDetailRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "sourceDetailed"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable: Observable<String>
        // The test data depends on sourceType. "oweData" and "busData" each add one ConsumeItem to
        // their own list, and "tradeData" adds one TradeItem. Any other value returns an ack with
        // nothing added.
        if(FORTEST){
            val ackBody = ConsumeDetailAckBody()
            if(body.sourceType == "oweData"){
                val item = ConsumeItem()
                item.tableTradeNo = "123456789"
                item.amount = 100
                item.orderStatus = "00"
                item.consumeTime = "20181010121010"
                item.routeNo = "100"
                item.terminalNo = "64001000"
                item.cityCode = "0027"
                item.cityCode = "武汉"
                ackBody.oweData.add(item)
            }else if(body.sourceType == "tradeData"){
                val item = TradeItem()
                item.tradeTime = "20181001120000"
                item.tradeType = "00"
                item.tradePayWay = "01"
                item.tradeAmount = 200
                ackBody.tradeData.add(item)
            }else if(body.sourceType == "busData"){
                val item = ConsumeItem()
                item.tableTradeNo = "123456789"
                item.amount = 100
                item.orderStatus = "00"
                item.consumeTime = "20181010121010"
                item.routeNo = "100"
                item.terminalNo = "64001000"
                item.cityCode = "0027"
                item.cityCode = "武汉"
                ackBody.busData.add(item)
            }
            observable = Observable.create(
                    object: ObservableOnSubscribe<String>{
                        override fun subscribe(it: ObservableEmitter<String>) {
                            it.onNext(mGson.toJson(ackBody))
                        }

                    }
            )
        }else {
            observable = Observable.create(
                    ConsumeDetailQueryOnSubscribe(this, requestDic)
            )
        }

        return observable
    }

    /**统一下单*/
    fun unifiedOrder(head: Head, body: UnifiedOrderRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "appUnifiedOrder"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable: Observable<String>
        if(FORTEST){
            // Unlike the other test branches, the ack is built inside subscribe, so each
            // subscription creates and serializes a new one. The local body shadows the request
            // parameter.
            observable = Observable.create(
                    object: ObservableOnSubscribe<String>{
                        override fun subscribe(it: ObservableEmitter<String>) {
                            val body = UnifiedOrderAckBody()
                            body.cardNo = "74185296307418529630"
                            // payParam is a JsonObject on the ack, so html is added as a property
                            // of it and serializes as a nested object.
                            body.payParam.addProperty("html", "http://www.baidu.com")
                            body.merchantOrderNo = "20181010101010123456789"
                            it.onNext(mGson.toJson(body))
                        }
                    }
            )
        }else{
            observable = Observable.create(
                    UnifiedOrderOnSubscribe(this, requestDic)
            )
        }

        return observable
    }

    /**绑定/解绑支付方式*/
    fun bindOrUnbindPayWay(head: Head, body: BindUnBindPayWayRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "operateUserPayWay"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        // No test branch here: this always goes through BindOrUnbindPayWayOnSubscribe.
        val observable = Observable.create(
                BindOrUnbindPayWayOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**退款*/
    fun refund(head: Head, body: RefundRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        // The command name sent for refund is "rebackDeposit". The envelope steps match the other
        // methods.
        request.head.cmdType = "rebackDeposit"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                RefundOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**订单查询*/
    fun queryOder(head: Head, body: OrderQueryRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        // Sends "queryOrder" with an OrderQueryRequestBody through QueryOderOnSubscribe.
        request.head.cmdType = "queryOrder"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                QueryOderOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**版本升级检测*/
    fun versionCheck(head: Head): Observable<String>{
        // Takes no body. The data is built from a generated request number instead.
        val request = Request()
        request.head = head
        request.head.cmdType = "versionCheck"


        val requestNoObject = JsonObject()
        // A random UUID is drawn per call, so two versionCheck calls never share a requestNo.
        requestNoObject.addProperty("requestNo", UUID.randomUUID().toString())

        // Converting a JsonObject through toJsonTree yields an equivalent JsonObject, so data
        // becomes {"requestNo":"<uuid>"} and is signed like any other body.
        val data = mGson.toJsonTree(requestNoObject).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                VersionCheckOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**美团HTML回调地址*/
    fun meiTuanHtml(head: Head, body: MTHtmlRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "mtHtmlBackUrl"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                MeiTuanHtmlOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**透传*/
    fun transparent(head: Head, body: TransparentRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        // Sends "passThrough" with a TransparentRequestBody; the envelope steps are the same as
        // elsewhere.
        request.head.cmdType = "passThrough"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                TransparentOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**补单查询*/
    fun queryCardOrder(head: Head, body: QueryCardOrderRequestBody): Observable<Ack>{
        val request = Request()
        request.head = head
        request.head.cmdType = "querySupplementOrder"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        // The OnSubscribe here is written inline, so the call to service.cpuCard is made only when
        // the returned Observable is subscribed.
        val observable = Observable.create(
                object: ObservableOnSubscribe<Ack>{
                    override fun subscribe(emitter: ObservableEmitter<Ack>) {
                        // The same cpuCard endpoint serves querySupplementOrder, cpuSupplement and
                        // cpuResultMakeSure; only the cmdType in the head tells them apart.
                        // setDisposable ties the inner subscription to the emitter, so disposing
                        // the outer subscription also disposes the network call's subscription.
                        emitter.setDisposable(service.cpuCard(
                            requestDic
                        ).subscribe(QueryCardOrderConsumer(emitter), QueryCardOrderErrorConsumer(emitter)))
                    }

                }
        )
        return observable
    }

    /**补款*/
    fun cardAmountCircleRequest(head: Head, body: CardAmountCircleRequestBody): Observable<Ack>{
        val request = Request()
        request.head = head
        request.head.cmdType = "cpuSupplement"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                object: ObservableOnSubscribe<Ack>{
                    override fun subscribe(emitter: ObservableEmitter<Ack>) {
                        emitter.setDisposable(service.cpuCard(
                                requestDic
                        ).subscribe(CardAmountCircleRequestConsumer(emitter), CardAmountCircleRequestErrorConsumer(emitter)))
                    }

                }
        )
        return observable
    }

    /**补款确认*/
    fun cpuAmountCircleConfirm(head: Head, body: CardAmountCircleConfirmRequestBody): Observable<Boolean>{
        val request = Request()
        request.head = head
        request.head.cmdType = "cpuResultMakeSure"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                object: ObservableOnSubscribe<Boolean>{
                    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                        // The error consumer receives the emitter, so a failed call is reported
                        // through the emitter rather than thrown to the caller.
                        emitter.setDisposable(service.cpuCard(
                                requestDic
                        ).subscribe(CpuAmountCircleConfirmConsumer(emitter), CpuAmountCircleConfirmErrorConsumer(emitter)))
                    }

                }
        )
        return observable
    }

    /**异常补款重划*/
    fun cardAmountCircleExceptionRatation(head: Head, body: CardAmountCircleExceptionRotationRequestBody): Observable<CardAmountCircleExceptionRotationAckBody>{
        val request = Request()
        request.head = head
        request.head.cmdType = "cpuExceptionBack"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        // Typed as Observable<CardAmountCircleExceptionRotationAckBody>, so
        // CardAmountCircleExceptionRatationOnSubscribe must emit that type instead of a raw
        // string.
        val observable = Observable.create(
             CardAmountCircleExceptionRatationOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**通知列表查询*/
    fun queryNewsList(head: Head, body: QueryNewsListRequestBody): Observable<QueryNewsListAckBody>{
        val request = Request()
        request.head = head
        request.head.cmdType = "showNewsContentList"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        // QueryNewsListOnSubscribe must emit QueryNewsListAckBody values to match the declared
        // return type. main below uses this method.
        val observable = Observable.create(
                QueryNewsListOnSubscribe(this, requestDic)
        )
        return observable
    }

    /**通知详情内容*/
    fun queryNewsDetail(head: Head, body: QueryNewsContentRequestBody): Observable<QueryNewsContentAckBody>{
        val request = Request()
        request.head = head
        request.head.cmdType = "queryNewsContent"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        // Typed as QueryNewsContentAckBody, like queryNewsList, rather than a raw JSON string.
        val observable = Observable.create(
                QueryNewsDetailOnSubscribe(this, requestDic)
        )
        return observable
    }


    /**公交线路查询*/
    fun queryBusLine(head: Head, body: QueryBusLinePageRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "queryBusLinePage"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        // The ticket and bus-line methods from here to the end all return raw JSON strings and
        // have no test branch.
        val observable = Observable.create(
                QueryBusLineOnSubscribe(this, requestDic)
        )
        return observable
    }


    /**通过线路id查询码票*/
    fun queryTicketByLineId(head: Head, body: QueryTicketByLineIdRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "queryTicketsByLineId"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                QueryTicketByLineIdOnSubscribe(this, requestDic)
        )
        return observable
    }


    /**通过码票购买票种生成订单*/
    fun generateTicketOrderInfo(head: Head, body: GenerateTicketOrderInfoRequestBody): Observable<String> {
        val request = Request()
        request.head = head
        // The cmdType string is identical to the method name. Each method keeps its own literal,
        // so renaming one does not affect the others.
        request.head.cmdType = "generateTicketOrderInfo"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                GenerateTicketOrderInfoOnSubscribe(this, requestDic)
        )
        return observable
    }


    /**取消生成的订单*/
    fun removeTicketOrderInfo(head: Head, body: RemoveTicketOrderInfoRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "removeTicketOrderInfo"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                RemoveTicketOrderInfoOnSubscribe(this, requestDic)
        )
        return observable
    }


    /**根据用户ID查询码票订单信息*/
    fun queryUserTicketInfo(head: Head, body: QueryUserTicketInfoRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        request.head.cmdType = "queryUserTicketInfo"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                QueryUserTicketInfoOnSubscribe(this, requestDic)
        )
        return observable
    }


    /**根据票种id查询对应码票信息*/
    fun queryTicketByTicketId(head: Head, body: QueryTicketByTicketIdRequestBody): Observable<String>{
        val request = Request()
        request.head = head
        // The command name is sent exactly as written here.
        request.head.cmdType = "querTicketByTicketId"

        val data = mGson.toJsonTree(body).asJsonObject
        request.data = data
        request.sign = request.generateSign()

        val requestDic = JsonObject()
        requestDic.addProperty("head", mGson.toJson(request.head))
        requestDic.addProperty("data", mGson.toJson(request.data))
        requestDic.addProperty("sign", request.sign)

        println("--> request = " + request.head.cmdType)

        val observable = Observable.create(
                QueryTicketByTicketIdOnSubscribe(this, requestDic)
        )
        return observable
    }


    companion object {
        @Volatile
        private var mInstance: QrcodeRequest? = null

        /**
         * Fallback base URL used by main when the system property qrcode.baseurl is not set.
         * getInstance itself does not read it.
         */
        var BASEURL: String = "http://test-mobileqrcode.example/AppServerWhpe/"

        /**
         * Read by init when the first instance is built. A change made after that has no effect on
         * the existing client.
         */
        private var TIMEOUT: Long =
            20

        /**
         * The url argument counts only on the first call. Once an instance exists, later calls
         * return it unchanged, even with a different url.
         */
        fun getInstance(url: String): QrcodeRequest{
            // The first check avoids taking the lock once the instance exists. The second check
            // inside synchronized stops two threads that both saw null from building two
            // instances.
            if(mInstance == null){
                synchronized(this){
                    if(mInstance == null){
                        mInstance = QrcodeRequest(url)
                    }
                }
            }
            // Non-null here because either the check found an instance or this call just assigned
            // one, and mInstance is never reset to null.
            return mInstance!!
        }


        @JvmStatic
        fun main(args: Array<String>) {

            // Fills a sample head. cmdType is left unset because queryNewsList writes it, and the
            // values here are only placeholders.
            val head = Head()
            head.appId = "YOUR_APP_ID"
            head.cityCode = "00000001"
            head.appVersion = "1"
            head.cityQrParamVersion = "0010"

            val newsListBody = QueryNewsListRequestBody()
            // Requests the news list page labelled "firstPage" in space "111".
            newsListBody.pageChoose = "firstPage"
            newsListBody.spaceId = "111"


            // The base URL comes from the qrcode.baseurl system property, else BASEURL.
            // Subscribing triggers the request, and NewsListConsumer and NewsListErrorPrinter
            // receive the result or the error.
            getInstance(System.getProperty("qrcode.baseurl", BASEURL)).queryNewsList(head, newsListBody).subscribe(NewsListConsumer(head), NewsListErrorPrinter)
        }
    }

}
