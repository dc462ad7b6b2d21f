/*
 * Implements the app's backend calls over OkHttp, turning each endpoint into an RxJava Single that
 * emits a Result rather than failing. Most methods build a relative path, then call
 * callApiRequestBody, callApiPayloadBody or callApiString. These wrap a ResponseCallback in
 * createSingleWithResponseCallback and send the request through callApi; a few methods build the
 * request inline along the same steps. Each path checks connectivity first, then on the network
 * executor adds the session cookie and language header, runs processRequest and parses the body
 * with the shared Gson from the companion object. Multipart uploads scale photos through
 * imageUtils before attaching them, and the nested converters let that Gson read Joda dates and
 * lock parameters.
 */
package online.lanvavex.app.data.net

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.parcelize.Parcelize

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import online.lanvavex.app.ApplicationDebugLogger
import online.lanvavex.app.DataModels.AdvertisingRequest
import online.lanvavex.app.DataModels.AvailableRates
import online.lanvavex.app.DataModels.BankCardsResponse
import online.lanvavex.app.DataModels.BuyTicketResponse
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.CarPhotos
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.LockParameters
import online.lanvavex.app.DataModels.OrderDetails
import online.lanvavex.app.DataModels.RentByQrResponse
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SwitchInsuranceResponse
import online.lanvavex.app.DataModels.SwitchTariffResponse
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.addbankcard.CardResponse
import online.lanvavex.app.DataModels.chat.AnswerBody
import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.DataModels.post3ds.Post3DsResponse
import online.lanvavex.app.DataModels.radar.PutRadarResponse
import online.lanvavex.app.DataModels.radar.UserCarRadar
import online.lanvavex.app.Utils
import online.lanvavex.app.asRequestBody
import online.lanvavex.app.toMediaTypeOrNull
import online.lanvavex.app.toRequestBody
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.NetworkConnectivityService
import online.lanvavex.app.data.executor.NetworkExecutor
import online.lanvavex.app.data.net.RestApi.ResponseCallback
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.utils.ImageUtils
import online.lanvavex.app.utils.KotlinUtils

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.ISODateTimeFormat
import org.json.JSONException
import org.json.JSONObject

/**
 * Supplies the HTTP client, request builder and GMT offset to BackendService and adds the
 * Single-based endpoints. Every constructor argument is passed straight up, so the fields used
 * below belong to the base class.
 */
class BackendServiceKt(
    context: Context?,
    networkConnectivityService: NetworkConnectivityService,
    configRepository: ConfigRepository,
    userSettingsRepository: UserSettingsRepository,
    networkExecutor: NetworkExecutor,
    analyticAggregator: AnalyticAggregator?,
    imageUtils: ImageUtils?
) : BackendService(
    context,
    networkConnectivityService,
    configRepository,
    userSettingsRepository,
    networkExecutor,
    analyticAggregator,
    imageUtils
) {

    /**
     * Each call creates a new client with 60-second read and write timeouts; the connect timeout
     * stays at OkHttp's default.
     */
    override fun newOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * A malformed url makes Request.Builder.url throw IllegalArgumentException, which is rethrown
     * as a UrlException whose message names the url.
     */
    override fun newRequestBuilder(url: String): Request.Builder {
        try {
            return newBuilder().apply {
                url(url)
            }
        } catch (e: IllegalArgumentException) {
            throw UrlException("builder failed for url '$url'", e)
        }
    }

    /**
     * Divides the default zone's current offset in milliseconds by 3,600,000 and returns hours as
     * a decimal string. A +3h zone gives 10800000 / 3600000 = "3.0", and a −5:30 zone gives
     * "-5.5". Asking at now() reflects daylight saving time.
     */
    override fun getGmtOffset(): String {
        return (DateTimeZone.getDefault().getOffset(DateTime.now()).toFloat() / (1000 * 60 * 60)).toString()
    }

    /**
     * Serializes the payload with the shared Gson into an application/json body. An empty result
     * is only logged as a GsonException and is still turned into a body. The logger, when given,
     * receives the JSON after serialization.
     */
    private fun <T : Payload> payloadToRequestBody(payload: T, logger: ((String?) -> Unit)? = null): RequestBody? {
        val json = gson.toJson(payload)
        if (json.isNullOrEmpty()) {
            KotlinUtils.logException(GsonException("body: $payload, json: $json"))
        }
        logger?.invoke(json)
        return json?.toRequestBody(RestApi.MEDIA_TYPE_APP_JSON)
    }

    /**
     * Inline and reified so U's class reaches callApiRequestBody for parsing. The payload is
     * serialized when this method is called, not when the Single is subscribed.
     */
    private inline fun <T : Payload, reified U : Any> callApiPayloadBody(
        url: String,
        method: Method,
        payload: T,
        log: Boolean = false
    ): Single<Result<U>> {
        // The lambda ignores the JSON text and logs only the url, so the request contents stay out
        // of the log even when log is true.
        val requestBody = payloadToRequestBody(payload) {
            if (log) KotlinUtils.log("url: $url, request sent")
        }
        return callApiRequestBody(url, method, requestBody, log)
    }

    override fun addBankCard(cardBody: CardBody): Single<Result<CardResponse>> {
        val url = "/profile/card/"
        val method = Method.PUT
        // With log true, callApi also passes true as logResponse to processRequest.
        return callApiPayloadBody(url, method, cardBody, true)
    }

    override fun post3Ds(cardBody: Post3DsBody): Single<Result<Post3DsResponse>> {
        val url = "/profile/card3ds/"
        val method = Method.POST
        return callApiPayloadBody(url, method, cardBody, true)
    }

    override fun getBankCards(): Single<Result<BankCardsResponse>> {
        val url = "/profile/cards"
        val method = Method.GET
        return callApiRequestBody(url, method)
    }

    override fun setDefaultBankCard(cardId: String): Single<Result<BankCardsResponse>> {
        val url = "/profile/card/$cardId/default"
        val method = Method.POST
        // OkHttp needs a body for POST, so an empty JSON body is sent; the card id goes into the
        // path as given.
        return callApiRequestBody(url, method, "".toRequestBody(RestApi.MEDIA_TYPE_APP_JSON), true)
    }

    override fun removeBankCard(cardId: String): Single<Result<BankCardsResponse>> {
        val url = "/profile/card/$cardId"
        val method = Method.DELETE
        // DELETE is sent without a body, and the reply is parsed as BankCardsResponse, as in the
        // other card calls.
        return callApiRequestBody(url, method, log = true)
    }

    override fun payDebt(): Single<Result<SessionData>> {
        val url = "/profile/payDebt"
        val method = Method.POST
        return callApiRequestBody(url, method, "".toRequestBody(RestApi.MEDIA_TYPE_APP_JSON), true)
    }

    override fun getOrderDetails(orderId: String?): Single<Result<OrderDetails>> {
        // String interpolation turns a null orderId into the literal path segment "null".
        val url = "/profile/orders/$orderId"
        val method = Method.GET
        return callApiRequestBody(url, method)
    }

    override fun putRadar(carRadarParams: UserCarRadar.CarRadarParams): Single<Result<PutRadarResponse>> {
        val url = "/profile/radar"
        val method = Method.PUT
        // Logging stays off here, so neither the request nor the reply is traced.
        return callApiPayloadBody(url, method, carRadarParams)
    }

    /**
     * Adapts the callback style of callApi to a Single. The request starts only on subscription,
     * once per subscriber. Both callback outcomes go through emitter.onSuccess, so backend
     * failures arrive as Result.Error and never as an RxJava error.
     */
    private fun <T> createSingleWithResponseCallback(action: (ResponseCallback<T>) -> Unit): Single<Result<T>> {
        return Single.create(SingleOnSubscribe<Result<T>> { emitter: SingleEmitter<Result<T>> ->
            val responseCallback: ResponseCallback<T> = object : ResponseCallback<T> {
                override fun onSuccess(response: T) {
                    emitter.onSuccess(Result.Success(response))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }
            // The action runs on the subscribing thread; callApi then queues the network work on
            // the executor, so the emitter completes later from that thread.
            action.invoke(responseCallback)
        })
    }

    /**
     * Reified so that T::class.java names the class Gson parses into; any type arguments of T are
     * erased from that class token.
     */
    private inline fun <reified T : Any> callApiRequestBody(url: String, method: Method, requestBody: RequestBody? = null,
                                                            log: Boolean = false): Single<Result<T>> {
        return createSingleWithResponseCallback { responseCallback: ResponseCallback<T> ->
            callApi(url, method, requestBody, responseCallback, { responseBody: String ->
                // An unreadable reply is reported as error 2, as the base class does.
                val response = try {
                    gson.fromJson(responseBody, T::class.java)
                } catch (e: RuntimeException) {
                    return@callApi onDataNotAvailable(2, e.message, responseCallback)
                }
                try {
                    // Printing the parsed object runs its toString, which may throw on a partly
                    // filled object. That failure is only logged and does not stop onSuccess.
                    KotlinUtils.log("parsed response: $response")
                } catch (e: Exception) {
                    KotlinUtils.logException(e)
                }
                // Reached only when parsing succeeded. onSuccess and onDataNotAvailable here are
                // base-class helpers that take the callback, and the callback completes the
                // Single.
                onSuccess(response, responseCallback)
            }, log)
        }
    }

    override fun deleteRadar(radarId: String): Single<Result<PutRadarResponse>> {
        val url = "/profile/radar/${radarId}"
        val method = Method.DELETE
        return callApiRequestBody(url, method)
    }

    override fun getSignupConversation(): Single<Result<ChatRegistrationResponse>> {
        val url = "/api/signup/conversation"
        val method = Method.GET
        return callApiRequestBody(url, method)
    }

    override fun postSignupAnswer(
        answerBody: AnswerBody,
        images: List<ImageData>
    ): Single<Result<AnswerResponse>> {
        val json = gson.toJson(answerBody)
        if (json.isNullOrEmpty()) {
            KotlinUtils.logException(GsonException("body: $answerBody, json: $json"))
        }
        // Builds a multipart form: the answer JSON as the text part "model", then each image under
        // the part name from its ImageData, scaled first by addImagesNamed.
        val requestBody = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart("model", json)
            addImagesNamed(this, images)
            build()
        }
        val url = "/api/signup/answer"
        val method = Method.POST
        // Logging is off for this upload.
        return callApiRequestBody(url, method, requestBody)
    }

    override fun switchInsurance(): Single<Result<SwitchInsuranceResponse>> {
        val url = "/api/insurance/switch"
        val method = Method.POST
        // Uses the same empty JSON POST body as the other calls, but builds it from the media type
        // string instead of the RestApi constant.
        val body = "".toRequestBody("application/json".toMediaTypeOrNull())
        return callApiRequestBody(url, method, body, true)
    }

    /**
     * Works like callApiRequestBody but returns the raw response text unparsed. The payload is
     * serialized inside the subscription, so each subscription serializes it again.
     */
    private fun <T : Payload> callApiString(
        url: String,
        method: Method,
        requestData: T? = null): Single<Result<String>> {
        return createSingleWithResponseCallback { responseCallback: ResponseCallback<String> ->
            val requestBody = requestData?.let { payloadToRequestBody(it) }
            callApi(url, method, requestBody, responseCallback, { response: String ->
                onSuccess(response, responseCallback)
            })
        }
    }

    /**
     * Sends backend request.
     *
     * @param url                 backend api url
     * @param method              http method
     * @param requestBody         request body
     * @param responseCallback    response callback
     * @param processResponseBody handler of the raw response body
     * @param logResponse         if we should log the response
     */
    fun callApi(
        url: String,
        method: Method,
        requestBody: RequestBody?,
        responseCallback: ResponseCallback<*>,
        processResponseBody: (String) -> Unit,
        logResponse: Boolean = false
    ) {
        // Without a connection, the callback gets code 3 at once on the calling thread, and
        // nothing is queued on the executor.
        if (!networkConnectivityService.isConnected) {
            onDataNotAvailable(3, null, responseCallback)
            if (logResponse) ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            return
        }
        networkExecutor.execute {
            // The relative url is appended to the configured base url. The session id and locale
            // are read when the task runs, not when the Single is subscribed. The locale's "_"
            // becomes "-", so en_US is sent as en-US.
            val request = newRequestBuilder(configRepository.baseUrl + url)
                .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                .method(method.toString(), requestBody)
                .build()
            // A null from processRequest ends the task without running processResponseBody;
            // otherwise the text goes to the handler on the executor thread.
            val response = processRequest(okHttpClient.newCall(request), responseCallback, logResponse) ?: return@execute
            KotlinUtils.log("url: $url, response: $response")
            processResponseBody.invoke(response)
        }
    }

    /**
     * Switches the current organization.
     *
     * @param organizationId organization id.
     * @return switch response data object
     */
    override fun switchTariff(organizationId: String?): Single<Result<SwitchTariffResponse>> {
        // Builds the request inline instead of using callApi, with response logging always on. The
        // organization id travels in the query string, while the POST carries an empty JSON body.
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Result<SwitchTariffResponse>> ->
            val url = "/profile/setCurrentOrganization?id=$organizationId"
            val callback = object : ResponseCallback<SwitchTariffResponse> {
                override fun onSuccess(switchDataResponse: SwitchTariffResponse) {
                    emitter.onSuccess(Result.Success(switchDataResponse))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }
            // The offline case reports code 3 and always logs it, whereas callApi logs it only
            // when logResponse is true.
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(3, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                        .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .method("POST", "".toRequestBody("application/json".toMediaTypeOrNull()))
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")
                    // A parse failure below is logged and reported as error 2.
                    val response = processRequest(okHttpClient.newCall(request), callback, true)
                    // A null response ends the task without parsing. The TypeToken resolves to the
                    // plain SwitchTariffResponse class.
                    if (response != null) {
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            val setCorporateTariffResponse = gson.fromJson<SwitchTariffResponse>(
                                response,
                                object : TypeToken<SwitchTariffResponse>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $setCorporateTariffResponse")
                            onSuccess(setCorporateTariffResponse, callback)
                        } catch (e: Exception) {
                            KotlinUtils.logException(e)
                            onDataNotAvailable(2, e.message, callback)
                        }
                    }
                }
            }
        })
    }

    override fun buyTicket(
        carId: String,
        ratePackId: String?,
        location: Coordinates?
    ): Single<Result<BuyTicketResponse>> {
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Result<BuyTicketResponse>> ->
            val url = "/api/buyticket?carId=$carId&ratePackId=$ratePackId&lat=${location?.latitude}&lon=${location?.longitude}"
            val callback = object : ResponseCallback<BuyTicketResponse> {
                override fun onSuccess(buyTicketResponse: BuyTicketResponse) {
                    emitter.onSuccess(Result.Success(buyTicketResponse))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(3, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                        .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .method("POST", "".toRequestBody("application/json".toMediaTypeOrNull()))
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")
                    val response = processRequest(okHttpClient.newCall(request), callback, true)
                    if (response != null) {
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            val buyTicketResponse = gson.fromJson<BuyTicketResponse>(
                                response,
                                object : TypeToken<BuyTicketResponse>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $buyTicketResponse")
                            onSuccess(buyTicketResponse, callback)
                        } catch (e: Exception) {
                            KotlinUtils.logException(e)
                            onDataNotAvailable(2, e.message, callback)
                        }
                    }
                }
            }
        })
    }

    override fun sendAdvertising(url: String?, data: AdvertisingRequest?): Single<Result<Unit>> {
        // The url is used as given, and the reply body is never parsed; success carries only Unit.
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Result<Unit>> ->
            val callback = object : ResponseCallback<Unit> {
                override fun onSuccess(responseData: Unit) {
                    emitter.onSuccess(Result.Success(responseData))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(3, null, callback)
                ApplicationDebugLogger.logResponse(url!!, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    // Each field goes under a capitalized key. On Android, JSONObject.put with a
                    // null value removes the key, so missing AdvertisingRequest fields are left
                    // out of the body.
                    val json = JSONObject()
                    try {
                        json.put("Event", data?.event)
                        json.put("Aaid", data?.advertisingId)
                        json.put("Val", data?.value)
                        json.put("Arg", data?.arguments)
                    } catch (e: JSONException) {
                        // A JSONException only prints its trace; the body is still sent with the
                        // keys put before the failure.
                        e.printStackTrace()
                    }
                    // Uses the OkHttp 3 argument order for RequestBody.create, with the media type
                    // first.
                    val body = RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, json.toString())
                    // the url is absolute here, no base url is prepended
                    val request = newRequestBuilder(url!!)
                        .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                        .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .method("POST", body)
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")
                    val response = processRequest(okHttpClient.newCall(request), callback, true)
                    if (response != null) {
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            // The guard keeps an exception thrown further down the success path
                            // from escaping the executor task; it is logged instead.
                            onSuccess(Unit, callback)
                        } catch (e: Exception) {
                            KotlinUtils.logException(e)
                        }
                    }
                }
            }
        })
    }

    /**
     * Follows the same inline pattern as switchTariff but sends a GET, so no body is attached.
     */
    override fun getRatesByCar(carId: String?): Single<Result<AvailableRates>> {
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Result<AvailableRates>> ->
            val url = "/api/rates?carId=$carId"
            val callback = object : ResponseCallback<AvailableRates> {
                override fun onSuccess(responseData: AvailableRates) {
                    emitter.onSuccess(Result.Success(responseData))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(3, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                        .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .get()
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")
                    val response = processRequest(okHttpClient.newCall(request), callback, true)
                    if (response != null) {
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            val availableRates = gson.fromJson<AvailableRates>(
                                response,
                                object : TypeToken<AvailableRates>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $availableRates")
                            onSuccess(availableRates, callback)
                        } catch (e: Exception) {
                            KotlinUtils.logException(e)
                            onDataNotAvailable(2, e.message, callback)
                        }
                    }
                }
            }
        })
    }

    override fun rentByQrCode(code: String, location: Coordinates?): Single<Result<RentByQrResponse>> {
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Result<RentByQrResponse>> ->
            val latLng = location?.run { "lat=$latitude&lon=$longitude&" } ?: ""
            val url = "/api/rentByQRCode?$latLng" + "qrCode=$code"
            val callback = object : ResponseCallback<RentByQrResponse> {
                override fun onSuccess(responseData: RentByQrResponse) {
                    emitter.onSuccess(Result.Success(responseData))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(3, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                        .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .method("POST", "".toRequestBody("application/json".toMediaTypeOrNull()))
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")
                    val response = processRequest(okHttpClient.newCall(request), callback, true)
                    if (response != null) {
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            val rentByQrResponse = gson.fromJson<RentByQrResponse>(
                                response,
                                object : TypeToken<RentByQrResponse>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $rentByQrResponse")
                            onSuccess(rentByQrResponse, callback)
                        } catch (e: Exception) {
                            KotlinUtils.logException(e)
                            onDataNotAvailable(2, e.message, callback)
                        }
                    }
                }
            }
        })
    }

    /**
     * Unlike most methods here, this one is callback-style: the result goes straight to
     * carBookingResponseCallback, with code 3 when offline.
     */
    override fun bookCar(
        carId: String,
        deviceId: String,
        osType: String,
        location: Coordinates?,
        limitId: String?,
        ratePackId: String?,
        carBookingResponseCallback: ResponseCallback<CarBookingResponseData>
    ) {
        if (!networkConnectivityService.isConnected) {
            onDataNotAvailable(3, null, carBookingResponseCallback)
            return
        }
        networkExecutor.execute {
            // The null check runs on the executor thread, so a failure surfaces there rather than
            // to the caller.
            Utils.checkNonNull<ResponseCallback<*>>(carBookingResponseCallback)
            Log.i("lanvavex", "Making booking request")
            // The organization parameter is added only for a non-null limitId. carId "c1", limitId
            // "7" and ratePackId "9" give "/api/book/c1?organizationId=7&selectedRatePackId=9";
            // with no limitId the url is "/api/book/c1?selectedRatePackId=9".
            val orgIdParam = limitId?.let { "organizationId=$it&" } ?: ""
            val url = "/api/book/$carId?${orgIdParam}selectedRatePackId=$ratePackId"
            makeBookingRequest(carId, true, url, null, null, null, location, carBookingResponseCallback)
        }
    }

    override fun changeOrderState(action: String, carId: String, location: Coordinates?): Single<Result<CarBookingResponseData>> {
        val url = "/api/order/$action"
        val method = Method.POST
        // The action string is placed in the path as given. The body is OrderAction as JSON; this
        // Gson does not serialize nulls, so with no location only carId is sent.
        return callApiPayloadBody(url, method, OrderAction(carId, location?.latitude, location?.longitude), true)
    }

    override fun finishOrder(carId: String, location: Coordinates?): Single<Result<String>> {
        val url = "/api/order/finish"
        val method = Method.POST
        // The reply is not parsed; the Single emits the raw response text.
        return callApiString(url, method, OrderAction(carId, location?.latitude, location?.longitude))
    }

    /**
     * The car an order action is for and where the phone is, when known.
     */
    private class OrderAction(val carId: String, val lat: Double?, val lon: Double?) : Payload

    override fun addImages(builder: MultipartBody.Builder, images: List<Uri>) {
        // Parts are named by position, so photos go out as "file_0", "file_1" and so on.
        addImagesNamed(builder, images.mapIndexed { index, uri -> ImageData("file_$index", uri) })
    }

    private fun addImagesNamed(builder: MultipartBody.Builder, images: List<ImageData>) {
        // Destructuring follows ImageData's property order, partName and then uri, so reordering
        // those properties would swap them here.
        for ((partName, uri) in images) {
            val file = try {
                // Scales the image to the configured longest side and quality. Only an IOException
                // falls back to the unscaled file at the uri's path.
                imageUtils.createScaledImageFile(
                    imageUri = uri,
                    maxSize = configRepository.largeSide,
                    quality = configRepository.qualityImage
                )!!
            } catch (e: IOException) {
                analyticAggregator.logException(
                    e,
                    "An error occurred while trying to create scaled image. Original file has been sent"
                )
                File(uri.path)
            }
            // The file's name becomes the part's filename, and every part is declared as JPEG.
            builder.addFormDataPart(partName, file.name, file.asRequestBody(RestApi.MEDIA_TYPE_JPEG))
        }
    }

    override fun sendSelfie(carId: String, uri: Uri): Single<Result<UserData>> {
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Result<UserData>> ->
            sendCarPhotos(carId, null, listOf(uri), object : ResponseCallback<UserData> {
                override fun onSuccess(responseData: UserData) {
                    emitter.onSuccess(Result.Success(responseData))
                }

                override fun onDataNotAvailable(statusCode: Int, message: String?) {
                    emitter.onSuccess(Result.Error(statusCode, message))
                }
            }, true)
        })
    }

    /**
     * The query sets selfie=false, and the multipart body is built as soon as this method is
     * called, before any subscription.
     */
    override fun sendCarReport(carId: String?, carCondition: CarCondition, photos: List<Uri>): Single<Result<UserData>> =
        callApiRequestBody("/api/car/photos?carId=$carId&selfie=false", Method.POST, carReportBody(carCondition, photos), true)

    /**
     * GET without a body; the reply is parsed as CarPhotos.
     */
    override fun getCarPhotos(carId: String?): Single<Result<CarPhotos>> =
        callApiRequestBody("/api/car/photos?carId=$carId", Method.GET)

    override fun startInspection(carId: String?): Single<Result<RentByQrResponse>> =
        callApiRequestBody("/api/order/inspect?carId=$carId", Method.POST, "".toRequestBody(RestApi.MEDIA_TYPE_APP_JSON), true)

    override fun startDrive(carId: String?): Single<Result<RentByQrResponse>> =
        callApiRequestBody("/api/order/drive?carId=$carId", Method.POST, "".toRequestBody(RestApi.MEDIA_TYPE_APP_JSON), true)

    override fun rejectCar(carId: String?, carCondition: CarCondition, photos: List<Uri>): Single<Result<RentByQrResponse>> =
        callApiRequestBody("/api/order/reject?carId=$carId", Method.POST, carReportBody(carCondition, photos), true)

    /**
     * The problems and the comment as the JSON part "model", then the photos.
     */
    private fun carReportBody(carCondition: CarCondition, photos: List<Uri>): RequestBody = MultipartBody.Builder().run {
        setType(MultipartBody.FORM)
        addFormDataPart("model", gson.toJson(carCondition))
        // Goes through the overridable addImages, so photos are named by position ("file_0" and so
        // on) rather than by ImageData part names.
        addImages(this, photos)
        build()
    }

    /**
     * Keeps the builder's IllegalArgumentException as the cause.
     */
    private class UrlException(message: String, throwable: Throwable) : Exception(message, throwable)

    private class GsonException(message: String) : Exception(message)

    /**
     * Marker interface limiting which objects payloadToRequestBody and callApiString will
     * serialize.
     */
    interface Payload

    /**
     * Each constant's name is sent as the HTTP verb through toString, so the names must match the
     * verbs exactly.
     */
    enum class Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Every Single in this class emits one of these instead of signalling an error. The codes this
     * class sets itself are 3 when offline and 2 when the reply cannot be parsed.
     */
    sealed class Result<T> {

        data class Success<T>(val response: T) : Result<T>()

        data class Error<T>(
            val errorCode: Int,
            val message: String?
        ) : Result<T>()
    }

    /**
     * Parcelize generates the Parcelable code, so part name and uri can travel together in Android
     * bundles.
     */
    @Parcelize
    data class ImageData(
        val partName: String,
        val uri: Uri
    ) : Parcelable

    object LocalDateTimeTypeConverter : JsonDeserializer<LocalDateTime> {
        override fun deserialize(
            json: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): LocalDateTime {
            // Parses the JSON string as an ISO-8601 local date-time. Malformed text throws
            // IllegalArgumentException, which the RuntimeException catch in callApiRequestBody
            // reports as error 2.
            return LocalDateTime.parse(json.asString)
        }
    }

    object DateTimeTypeConverter : JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
        override fun deserialize(
            json: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): DateTime {
            // DateTime.parse keeps the offset written in the text.
            return DateTime.parse(json.asString)
        }

        override fun serialize(src: DateTime, typeOfSrc: Type, context: JsonSerializationContext): JsonPrimitive {
            // Writes the full ISO form with milliseconds and zone offset, the same form
            // deserialize reads back.
            return JsonPrimitive(src.toString(ISODateTimeFormat.dateTime()))
        }
    }

    object LockParamsTypeConverter : JsonDeserializer<LockParameters> {
        override fun deserialize(
            element: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): LockParameters {
            // Starts from an empty LockParameters and fills only the keys that are present. A
            // non-object element or a non-string value ends in the swallowed exception, returning
            // whatever was set so far and never null.
            val lockParameters = LockParameters()
            try {
                val jsonObject = element as JsonObject
                if (jsonObject.has("type")) {
                    lockParameters.type = jsonObject.getAsJsonPrimitive("type").asString
                }
                // Key matching is case-sensitive, so only the exact key "pIN" is read.
                if (jsonObject.has("pIN")) {
                    lockParameters.pIN = jsonObject.getAsJsonPrimitive("pIN").asString
                }
            } catch (ignored: Exception) {
            }
            return lockParameters
        }
    }

    companion object {
        /**
         * Built once on first use and shared by every instance. Kotlin's default lazy is
         * synchronized, so concurrent first access still creates a single Gson with all three
         * adapters.
         */
        val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeTypeConverter)
                .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter)
                .registerTypeAdapter(LockParameters::class.java, LockParamsTypeConverter)
                .create()
        }
    }
}
