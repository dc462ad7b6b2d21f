/*
 * Implements RestApi's callback methods on OkHttp, leaving the client, request builder, GMT offset
 * and image parts to a subclass. Most methods go through call or callForBytes. These check
 * connectivity, move to the network executor and build a request on the base URL with the stored
 * session id. processRequest then stores any new session id and returns the body or reports an
 * error code, and parseAndDeliver turns the body into the callback's type. Replies therefore reach
 * callbacks on executor threads, while the offline code 3 comes on the caller's thread.
 * makeBookingRequest runs wholly on the caller's thread, and logout waits for a Completable before
 * sending.
 */
package online.lanvavex.app.data.net;

import android.content.Context;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;

import kotlin.Unit;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import online.lanvavex.app.ApplicationDebugLogger;
import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.CarBookingResponseData;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.PotentialClient;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.SmsToken;
import online.lanvavex.app.DataModels.TranslationTableJson;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.VoucherActivationResult;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.zones.ZoneResponse;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.view.RegistrationView;
import online.lanvavex.app.utils.ImageUtils;

/**
 * The transport under every backend call: builds requests on the configured base URL with the
 * session cookie and language, runs them, keeps the session id the backend sets, and turns
 * failures into ResponseCallback error codes (see RestApi.ResponseCallback).
 */
public abstract class BackendService implements RestApi {
    /**
     * Keeping the '=' lets a Set-Cookie header be matched by prefix and its value cut right after
     * it; the same string starts the outgoing Cookie header.
     */
    private static final String SESSION_COOKIE = "sessid=";

    protected final Context context;
    protected final NetworkConnectivityService networkConnectivityService;
    protected final ConfigRepository configRepository;
    protected final UserSettingsRepository userSettingsRepository;
    protected final NetworkExecutor networkExecutor;
    protected final AnalyticAggregator analyticAggregator;
    protected final ImageUtils imageUtils;
    /**
     * One client for the service, shared by calls running at the same time on the executor.
     */
    protected final OkHttpClient okHttpClient;

    public BackendService(Context context, NetworkConnectivityService networkConnectivityService, ConfigRepository configRepository,
                          UserSettingsRepository userSettingsRepository, NetworkExecutor networkExecutor,
                          AnalyticAggregator analyticAggregator, ImageUtils imageUtils) {
        this.context = context;
        this.networkConnectivityService = networkConnectivityService;
        this.configRepository = configRepository;
        this.userSettingsRepository = userSettingsRepository;
        this.networkExecutor = networkExecutor;
        this.analyticAggregator = analyticAggregator;
        this.imageUtils = imageUtils;
        // newOkHttpClient runs inside this constructor, before any subclass constructor body, so
        // it can rely only on the fields assigned above.
        this.okHttpClient = newOkHttpClient();
    }

    protected abstract OkHttpClient newOkHttpClient();

    /**
     * Receives the full URL; newRequest then adds the cookie, language, method and body to the
     * builder returned.
     */
    protected abstract Request.Builder newRequestBuilder(String url);

    /**
     * The device's offset from UTC in hours, sent with every request.
     */
    protected abstract String getGmtOffset();

    protected abstract void addImages(MultipartBody.Builder builder, List<Uri> images);

    /**
     * A builder carrying only the GmtOffset header, which newRequestBuilder implementations can
     * start from.
     */
    protected Request.Builder newBuilder() {
        return new Request.Builder().addHeader("GmtOffset", getGmtOffset());
    }

    /**
     * Runs the call on the calling thread. Returns the body of a successful reply; otherwise tells
     * the callback why and returns null. A "sessid" cookie in any reply becomes the session id.
     */
    protected String processRequest(Call call, ResponseCallback<?> callback, boolean logResponse) {
        // Read before execute so the URL is still there for the log when the call throws.
        String url = call.request().url().toString();
        try (Response response = call.execute()) {
            // For "sessid=abc; Path=/" the text between the prefix and the first ';' is stored,
            // here "abc"; without a ';' the rest of the header is kept. If several headers match,
            // the last one stored wins.
            for (String cookie : response.headers("Set-Cookie")) {
                if (cookie.startsWith(SESSION_COOKIE)) {
                    int end = cookie.indexOf(';');
                    userSettingsRepository.setSessionId(cookie.substring(SESSION_COOKIE.length(), end < 0 ? cookie.length() : end));
                }
            }
            ResponseBody responseBody = response.body();
            // A missing body counts as empty text, so the logger and userMessage still get a
            // string.
            String body = responseBody == null ? "" : responseBody.string();
            if (logResponse) ApplicationDebugLogger.INSTANCE.logResponse(url, response.code(), body);
            if (response.isSuccessful()) return body;
            // A 503 gives code 1; any other non-2xx reply, such as 404, gives code 2, with the
            // backend's userMessage when the body has one.
            onDataNotAvailable(response.code() >= 500 ? 1 : 2, userMessage(body, response.message()), callback);
        } catch (IOException e) {
            if (logResponse) ApplicationDebugLogger.INSTANCE.logResponse(url, 0, String.valueOf(e.getMessage()));
            // Any I/O failure gives code 0; the message may be null.
            onDataNotAvailable(0, e.getMessage(), callback);
        }
        // Null means the callback has already heard the error, so callers must deliver nothing
        // more.
        return null;
    }

    /**
     * The backend explains a refusal in {"response": {"userMessage": ...}}, the text shown to the
     * user; without it the HTTP reason is used.
     */
    private static String userMessage(String body, String fallback) {
        try {
            // {"response":{"userMessage":"Card declined"}} yields "Card declined"; a body that is
            // not JSON, including an empty one, or lacks either key throws JSONException and the
            // fallback is used.
            return new JSONObject(body).getJSONObject("response").getString("userMessage");
        } catch (JSONException e) {
            return fallback;
        }
    }

    /**
     * Every result reaches callbacks through this method and onDataNotAvailable, so a subclass can
     * override them to change delivery.
     */
    protected <T> void onSuccess(T data, ResponseCallback<T> callback) {
        callback.onSuccess(data);
    }

    protected void onDataNotAvailable(int code, String message, ResponseCallback<?> callback) {
        callback.onDataNotAvailable(code, message);
    }

    private interface Parser<T> {
        T parse(String body);
    }

    private <T> Parser<T> json(Type type) {
        // A malformed body makes Gson throw a RuntimeException, which parseAndDeliver reports as
        // code 2.
        return body -> BackendServiceKt.Companion.getGson().fromJson(body, type);
    }

    private RequestBody jsonBody(Object payload) {
        return RequestBody.create(MEDIA_TYPE_APP_JSON, BackendServiceKt.Companion.getGson().toJson(payload));
    }

    /**
     * Arguments alternate name and value. A null value makes JSONObject.put drop the key, and a
     * null name throws JSONException, rethrown as IllegalArgumentException.
     */
    private RequestBody fields(String... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) json.put(namesAndValues[i], namesAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return RequestBody.create(MEDIA_TYPE_APP_JSON, json.toString());
    }

    private Request newRequest(String path, String method, RequestBody body) {
        // Reads the stored session id now, when the request is built; unregisterPushToken passes
        // its own instead.
        return newRequest(path, method, body, userSettingsRepository.getSessionId());
    }

    private Request newRequest(String path, String method, RequestBody body, String sessionId) {
        // The base URL is read for each request. A default locale of en_US is sent as "en-US".
        return newRequestBuilder(configRepository.getBaseUrl() + path)
                .addHeader("Cookie", SESSION_COOKIE + sessionId)
                .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                .method(method, body)
                .build();
    }

    /**
     * Offline, the callback hears code 3 at once; otherwise the call runs on the network executor
     * and its reply is parsed there. An unreadable reply gives code 2.
     */
    private <T> void call(String method, String path, RequestBody body, ResponseCallback<T> callback, Parser<T> parser) {
        if (!networkConnectivityService.isConnected()) {
            // Reported synchronously on the calling thread, before anything is queued.
            onDataNotAvailable(3, null, callback);
            return;
        }
        networkExecutor.execute(() -> {
            String response = processRequest(okHttpClient.newCall(newRequest(path, method, body)), callback, true);
            // Null here means processRequest has already reported the error.
            if (response != null) parseAndDeliver(response, callback, parser);
        });
    }

    private <T> void parseAndDeliver(String response, ResponseCallback<T> callback, Parser<T> parser) {
        T data;
        try {
            // Only the parse is guarded. An exception thrown inside the callback's onSuccess is
            // not turned into an error code.
            data = parser.parse(response);
        } catch (RuntimeException e) {
            onDataNotAvailable(2, e.getMessage(), callback);
            return;
        }
        onSuccess(data, callback);
    }

    /**
     * Like call, for replies that are a picture rather than text.
     */
    private <T> void callForBytes(String path, ResponseCallback<T> callback, BytesParser<T> parser) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(3, null, callback);
            return;
        }
        networkExecutor.execute(() -> {
            // Unlike processRequest, this path neither logs nor picks up a session cookie, and
            // errors carry the HTTP reason rather than the backend's userMessage.
            try (Response response = okHttpClient.newCall(newRequest(path, "GET", null)).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    onSuccess(parser.parse(body.bytes()), callback);
                } else {
                    onDataNotAvailable(response.code() >= 500 ? 1 : 2, response.message(), callback);
                }
            } catch (IOException e) {
                onDataNotAvailable(0, e.getMessage(), callback);
            }
        });
    }

    private interface BytesParser<T> {
        T parse(byte[] bytes);
    }

    /**
     * OkHttp refuses a POST without a body, so POSTs that carry no data send this shared empty
     * JSON body.
     */
    private static final RequestBody EMPTY_BODY = RequestBody.create(MEDIA_TYPE_APP_JSON, "");

    /**
     * Books a car: a POST on the given path (already holding the car and rate), with the user's
     * position when known. Runs on the calling thread.
     */
    protected void makeBookingRequest(String carId, boolean logResponse, String url, String deviceId, String osType,
                                      String organizationId, Coordinates location,
                                      ResponseCallback<CarBookingResponseData> callback) {
        // The url must already have a query: "/api/book/7?selectedRatePackId=3" with a position of
        // 55.7, 37.6 becomes "...&lat=55.7&lon=37.6".
        String path = location == null ? url : url + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        // There is no connectivity check, so offline this fails in execute and reports code 0. The
        // callback runs on the calling thread.
        String response = processRequest(okHttpClient.newCall(newRequest(path, "POST", EMPTY_BODY)), callback, logResponse);
        if (response != null) parseAndDeliver(response, callback, json(CarBookingResponseData.class));
    }

    /**
     * Uploads photos of the car (or a selfie with it); the reply is the user with the order updated.
     */
    protected void sendCarPhotos(String carId, String comment, List<Uri> photos, ResponseCallback<UserData> callback,
                                 boolean isSelfie) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(3, null, callback);
            return;
        }
        networkExecutor.execute(() -> {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The comment part is sent only when present, and it comes before the photos added
            // next.
            if (comment != null) builder.addFormDataPart("comment", comment);
            addImages(builder, photos);
            // The selfie flag is sent as "true" or "false".
            String path = "/api/car/photos?carId=" + carId + "&selfie=" + isSelfie;
            String response = processRequest(okHttpClient.newCall(newRequest(path, "POST", builder.build())), callback, true);
            if (response != null) parseAndDeliver(response, callback, json(UserData.class));
        });
    }

    @Override
    public void signIn(String login, String password, ResponseCallback<SessionData> callback) {
        call("POST", "/profile/signin", fields("login", login, "password", password), callback, json(SessionData.class));
    }

    @Override
    public void signUp(RegistrationView.RegistrationModel registrationModel, ResponseCallback<SessionData> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(3, null, callback);
            return;
        }
        networkExecutor.execute(() -> {
            // This separate Gson writes only fields marked @Expose; the document photos go as
            // image parts instead.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("model", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(registrationModel));
            List<Uri> documents = new ArrayList<>();
            // The order is fixed and null photos are dropped, so later ones move up: without the
            // registration page, the licence front becomes the second image passed to addImages.
            for (Uri uri : Arrays.asList(registrationModel.getPassportFirstPage(), registrationModel.getPassportRegistrationPage(),
                    registrationModel.getDriveLicenseFront(), registrationModel.getDriveLicenseBack(), registrationModel.getSelfieDriveLicense())) {
                if (uri != null) documents.add(uri);
            }
            addImages(builder, documents);
            String response = processRequest(okHttpClient.newCall(newRequest("/profile/signup", "POST", builder.build())), callback, true);
            if (response != null) parseAndDeliver(response, callback, json(SessionData.class));
        });
    }

    @Override
    public void sendPotentialClient(PotentialClient potentialClient, ResponseCallback<Unit> callback) {
        // The reply body is ignored; any 2xx counts as success.
        call("POST", "/api/potentialClient", jsonBody(potentialClient), callback, body -> Unit.INSTANCE);
    }

    @Override
    public void getPaymentPageUri(ResponseCallback<String> callback) {
        // The reply must be an object with a "paymentPageUri" string; without it get returns null,
        // and the resulting NullPointerException becomes code 2.
        call("GET", "/profile/card/page", null, callback,
                body -> BackendServiceKt.Companion.getGson().fromJson(body, JsonObject.class).get("paymentPageUri").getAsString());
    }

    @Override
    public void getSessionData(ResponseCallback<SessionData> callback) {
        call("GET", "/profile/userinfo", null, callback, json(SessionData.class));
    }

    /**
     * The request is built at once, so it carries the session cookie that logging out clears next
     * and goes to the server of that session.
     */
    @Override
    public void logout(Completable after, ResponseCallback<Unit> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(3, null, callback);
            return;
        }
        // Built now with the current session id and base URL, so later changes do not affect it.
        // If after never completes, nothing is sent and the callback never hears back.
        Request request = newRequest("/profile/logout", "POST", EMPTY_BODY);
        // send runs on whatever thread after completes on, then moves the request onto the
        // executor.
        after.subscribe(() -> send(request, callback));
    }

    private void send(Request request, ResponseCallback<Unit> callback) {
        networkExecutor.execute(() -> {
            // Success only needs a non-null body, whatever it holds.
            if (processRequest(okHttpClient.newCall(request), callback, true) != null) onSuccess(Unit.INSTANCE, callback);
        });
    }

    @Override
    public void getPersonalData(ResponseCallback<PersonalData> callback) {
        call("GET", "/profile/personaldata", null, callback, json(PersonalData.class));
    }

    @Override
    public void getZones(ResponseCallback<ZoneResponse> callback) {
        call("GET", "/api/zones", null, callback, json(ZoneResponse.class));
    }

    @Override
    public void registerPushToken(String token, ResponseCallback<Unit> callback) {
        call("POST", "/profile/pushtoken", fields("token", token), callback, body -> Unit.INSTANCE);
    }

    @Override
    public void unregisterPushToken(String token, String sessionId, ResponseCallback<Unit> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(3, null, callback);
            return;
        }
        // The request carries the given session's cookie, whatever session id is stored.
        send(newRequest("/profile/pushtoken", "DELETE", fields("token", token), sessionId), callback);
    }

    @Override
    public void activateVoucher(String code, ResponseCallback<VoucherActivationResult> callback) {
        call("POST", "/api/voucher/activate", fields("code", code), callback, json(VoucherActivationResult.class));
    }

    @Override
    public void requestSmsToken(String phone, CaptchaModel captcha, ResponseCallback<SmsToken> callback) {
        // With no captcha, the null value leaves the "captcha" key out of the body.
        String captchaText = captcha == null ? null : captcha.mUserInputCaptcha;
        call("POST", "/api/sms/token", fields("phone", phone, "captcha", captchaText), callback, json(SmsToken.class));
    }

    @Override
    public void smsSignIn(String phone, String smsCode, ResponseCallback<SessionData> callback) {
        call("POST", "/api/sms/signin", fields("phone", phone, "code", smsCode), callback, json(SessionData.class));
    }

    @Override
    public void importDB(String phone, String smsCode, ResponseCallback<SessionData> callback) {
        call("POST", "/api/sms/import", fields("phone", phone, "code", smsCode), callback, json(SessionData.class));
    }

    @Override
    public void getCaptcha(ResponseCallback<CaptchaModel> callback) {
        callForBytes("/api/captcha", callback, bytes -> {
            CaptchaModel captcha = new CaptchaModel();
            captcha.mImageBytes = bytes;
            return captcha;
        });
    }

    @Override
    public void getCustomItemJson(String locale, ResponseCallback<String> callback) {
        // The locale goes into the query as given, without URL encoding, and the reply is passed
        // on as raw text.
        call("GET", "/api/custommenu?locale=" + locale, null, callback, body -> body);
    }

    @Override
    public void getBrandingInfo(ResponseCallback<BrandingInfo> callback) {
        call("GET", "/api/branding", null, callback, json(BrandingInfo.class));
    }

    @Override
    public void getTranslationTable(String hash, ResponseCallback<TranslationTableJson> callback) {
        call("GET", "/api/translations?hash=" + hash, null, callback, json(TranslationTableJson.class));
    }

    @Override
    public void getCars(ResponseCallback<List<CarData>> callback) {
        // Takes the "cars" array from the reply object. If the key is missing, Gson gets null and
        // returns null, which arrives as a success; a reply that is not an object throws and gives
        // code 2.
        call("GET", "/api/cars", null, callback, body -> BackendServiceKt.Companion.getGson().fromJson(
                JsonParser.parseString(body).getAsJsonObject().get("cars"), new TypeToken<List<CarData>>() {}.getType()));
    }

    @Override
    public void getCarMarkers(ResponseCallback<String> callback) {
        call("GET", "/api/carmarkers", null, callback, body -> body);
    }

    @Override
    public void getCarMarkerImage(String imageId, ResponseCallback<byte[]> callback) {
        // The picture's bytes are passed on unchanged.
        callForBytes("/api/carmarkers/" + imageId, callback, bytes -> bytes);
    }

    private void admin(String command, String carId, ResponseCallback<String> callback) {
        // command and carId are pasted into the path as they are, so callers can append more query
        // parameters to carId.
        call("POST", "/api/admin/" + command + "?carId=" + carId, EMPTY_BODY, callback, body -> body);
    }

    @Override
    public void adminSetCarAvailable(String carId, boolean available, ResponseCallback<String> callback) {
        // carId "12" with available true gives "/api/admin/available?carId=12&available=true".
        admin("available", carId + "&available=" + available, callback);
    }

    @Override
    public void adminLock(String carId, ResponseCallback<String> callback) {
        admin("lock", carId, callback);
    }

    @Override
    public void adminUnlock(String carId, ResponseCallback<String> callback) {
        admin("unlock", carId, callback);
    }

    @Override
    public void adminBlock(String carId, ResponseCallback<String> callback) {
        admin("block", carId, callback);
    }

    @Override
    public void adminUnblock(String carId, ResponseCallback<String> callback) {
        admin("unblock", carId, callback);
    }

    @Override
    public void adminSwitchToDrive(String carId, ResponseCallback<String> callback) {
        admin("switchToDrive", carId, callback);
    }

    @Override
    public void adminSwitchToPark(String carId, ResponseCallback<String> callback) {
        admin("switchToPark", carId, callback);
    }

    @Override
    public void adminFinishOrder(String carId, ResponseCallback<String> callback) {
        admin("finishOrder", carId, callback);
    }

    @Override
    public void adminBeep(String carId, ResponseCallback<String> callback) {
        admin("beep", carId, callback);
    }

    @Override
    public void adminUnlockBattery(String carId, ResponseCallback<String> callback) {
        // As with every admin command, the reply body reaches the callback unparsed.
        admin("unlockBattery", carId, callback);
    }
}
