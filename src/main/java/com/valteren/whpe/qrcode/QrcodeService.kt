/*
 * Declares the Retrofit endpoints that the OnSubscribe classes post to. Each method sends a
 * prepared JsonObject body to a path relative to the Retrofit base URL. It returns an Observable
 * of the parsed answer object; the OnSubscribe classes subscribe to it and feed its result to
 * their handlers.
 */
package com.valteren.whpe.qrcode

import com.google.gson.JsonObject

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/** The app server's services; each takes the request {head, data, sign} and answers {respCode, respMsg, data}. */
interface QrcodeService {
    /**
     * Shared by the login, SMS, QR parameter and version check requests.
     */
    @POST("baseService")
    fun baseService(@Body request: JsonObject): Observable<JsonObject>

    /**
     * Shared by the card apply, card info, QR pull, consume detail and transparent requests.
     */
    @POST("qrcodeService")
    fun qrcodeService(@Body request: JsonObject): Observable<JsonObject>

    /**
     * Shared by the bind, refund, order query and unified order requests.
     */
    @POST("pay")
    fun pay(@Body request: JsonObject): Observable<JsonObject>

    @POST("cpuCard")
    fun cpuCard(@Body request: JsonObject): Observable<JsonObject>

    /**
     * Shared by the line, ticket and ticket order requests.
     */
    @POST("bus")
    fun bus(@Body request: JsonObject): Observable<JsonObject>

    /**
     * Used by both the news list and the news detail requests.
     */
    @POST("news")
    fun news(@Body request: JsonObject): Observable<JsonObject>

    @POST("meiTuanHtml")
    fun meiTuanHtml(@Body request: JsonObject): Observable<JsonObject>
}
