package online.lanvavex.app.data.net;

import android.net.Uri;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Unit;
import okhttp3.MediaType;
import online.lanvavex.app.DataModels.AdvertisingRequest;
import online.lanvavex.app.DataModels.AvailableRates;
import online.lanvavex.app.DataModels.BankCardsResponse;
import online.lanvavex.app.DataModels.BuyTicketResponse;
import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.DataModels.CarPhotos;
import online.lanvavex.app.DataModels.CarBookingResponseData;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.PotentialClient;
import online.lanvavex.app.DataModels.RentByQrResponse;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.SmsToken;
import online.lanvavex.app.DataModels.SwitchInsuranceResponse;
import online.lanvavex.app.DataModels.SwitchTariffResponse;
import online.lanvavex.app.DataModels.TranslationTableJson;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.VoucherActivationResult;
import online.lanvavex.app.DataModels.addbankcard.CardBody;
import online.lanvavex.app.DataModels.addbankcard.CardResponse;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.chat.AnswerBody;
import online.lanvavex.app.DataModels.chat.AnswerResponse;
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse;
import online.lanvavex.app.DataModels.post3ds.Post3DsBody;
import online.lanvavex.app.DataModels.post3ds.Post3DsResponse;
import online.lanvavex.app.DataModels.radar.PutRadarResponse;
import online.lanvavex.app.DataModels.radar.UserCarRadar;
import online.lanvavex.app.DataModels.zones.ZoneResponse;
import online.lanvavex.app.presentation.view.RegistrationView;

/**
 * The car-sharing backend. Paths are relative to ConfigRepository.getBaseUrl(); every request
 * carries the session cookie "sessid" that sign-in set.
 */
public interface RestApi {
    MediaType MEDIA_TYPE_APP_JSON = MediaType.parse("application/json; charset=utf-8");
    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Called on a network thread. Error codes: 0 the call broke off, 1 the backend failed (5xx),
     * 2 the backend refused the request (4xx) or its reply could not be read, 3 no connection.
     */
    interface ResponseCallback<T> {
        void onSuccess(T responseData);

        void onDataNotAvailable(int code, String message);
    }

    /** PUT /profile/card/ */
    Single<BackendServiceKt.Result<CardResponse>> addBankCard(CardBody cardBody);

    /** POST /profile/card3ds/ */
    Single<BackendServiceKt.Result<Post3DsResponse>> post3Ds(Post3DsBody cardBody);

    /** GET /profile/cards */
    Single<BackendServiceKt.Result<BankCardsResponse>> getBankCards();

    /** POST /profile/card/{cardId}/default */
    Single<BackendServiceKt.Result<BankCardsResponse>> setDefaultBankCard(String cardId);

    /** DELETE /profile/card/{cardId} */
    Single<BackendServiceKt.Result<BankCardsResponse>> removeBankCard(String cardId);

    /** POST /profile/payDebt: the debt is charged to the default card; the reply carries the user */
    Single<BackendServiceKt.Result<SessionData>> payDebt();

    /** GET /profile/orders/{orderId}: one past ride with its events and payments */
    Single<BackendServiceKt.Result<OrderDetails>> getOrderDetails(String orderId);

    /** PUT /profile/radar */
    Single<BackendServiceKt.Result<PutRadarResponse>> putRadar(UserCarRadar.CarRadarParams carRadarParams);

    /** DELETE /profile/radar/{radarId} */
    Single<BackendServiceKt.Result<PutRadarResponse>> deleteRadar(String radarId);

    /** GET /api/signup/conversation */
    Single<BackendServiceKt.Result<ChatRegistrationResponse>> getSignupConversation();

    /** POST /api/signup/answer, multipart: "model" and one JPEG part per image */
    Single<BackendServiceKt.Result<AnswerResponse>> postSignupAnswer(AnswerBody answerBody, List<BackendServiceKt.ImageData> images);

    /** POST /api/insurance/switch */
    Single<BackendServiceKt.Result<SwitchInsuranceResponse>> switchInsurance();

    /** POST /profile/setCurrentOrganization?id= */
    Single<BackendServiceKt.Result<SwitchTariffResponse>> switchTariff(String organizationId);

    /** POST /api/buyticket?carId=&ratePackId=&lat=&lon= */
    Single<BackendServiceKt.Result<BuyTicketResponse>> buyTicket(String carId, String ratePackId, Coordinates location);

    /** POST to the absolute url */
    Single<BackendServiceKt.Result<Unit>> sendAdvertising(String url, AdvertisingRequest data);

    /** GET /api/rates?carId= */
    Single<BackendServiceKt.Result<AvailableRates>> getRatesByCar(String carId);

    /** POST /api/rentByQRCode?[lat=&lon=&]qrCode= */
    Single<BackendServiceKt.Result<RentByQrResponse>> rentByQrCode(String code, Coordinates location);

    /**
     * POST /api/order/{action} {"carId", "lat", "lon"}, action one of inspect, drive, park, cancel, beep: the reply
     * carries the user with the order changed
     */
    Single<BackendServiceKt.Result<CarBookingResponseData>> changeOrderState(String action, String carId, Coordinates location);

    /** POST /api/order/finish {"carId", "lat", "lon"}: the ride's report (RentReport) and the user */
    Single<BackendServiceKt.Result<String>> finishOrder(String carId, Coordinates location);

    /** POST /api/book/{carId}?[organizationId=&]selectedRatePackId= */
    void bookCar(String carId, String deviceId, String osType, Coordinates location, String limitId, String ratePackId,
                 ResponseCallback<CarBookingResponseData> carBookingResponseCallback);

    /** POST /api/car/photos?carId=&selfie=true, multipart "file_0" */
    Single<BackendServiceKt.Result<UserData>> sendSelfie(String carId, Uri uri);

    /** POST /api/car/photos?carId=&selfie=false, multipart: "model" (the problems and the comment) and "file_0".. */
    Single<BackendServiceKt.Result<UserData>> sendCarReport(String carId, CarCondition carCondition, List<Uri> photos);

    /** GET /api/car/photos?carId=: the damage already reported on the car */
    Single<BackendServiceKt.Result<CarPhotos>> getCarPhotos(String carId);

    /** POST /api/order/inspect?carId=: the booked car opens for its inspection; the common body, as rentByQrCode's */
    Single<BackendServiceKt.Result<RentByQrResponse>> startInspection(String carId);

    /** POST /api/order/drive?carId=: the rent starts */
    Single<BackendServiceKt.Result<RentByQrResponse>> startDrive(String carId);

    /** POST /api/order/reject?carId=, multipart as sendCarReport: the car is given back with its problems */
    Single<BackendServiceKt.Result<RentByQrResponse>> rejectCar(String carId, CarCondition carCondition, List<Uri> photos);

    /** POST /profile/signin {"login", "password"} */
    void signIn(String login, String password, ResponseCallback<SessionData> callback);

    /**
     * POST /profile/logout: the backend ends the session of the cookie sent. The request is made at
     * once and sent when `after` completes.
     */
    void logout(Completable after, ResponseCallback<Unit> callback);

    /** POST /profile/signup, multipart: "model" (the typed fields) and the document photos "file_0".. */
    void signUp(RegistrationView.RegistrationModel registrationModel, ResponseCallback<SessionData> callback);

    /** POST /api/potentialClient: the contacts of a sign-up left unfinished */
    void sendPotentialClient(PotentialClient potentialClient, ResponseCallback<Unit> callback);

    /** GET /profile/card/page: the web page that attaches a bank card */
    void getPaymentPageUri(ResponseCallback<String> callback);

    /** GET /profile/userinfo */
    void getSessionData(ResponseCallback<SessionData> callback);

    /** GET /profile/personaldata */
    void getPersonalData(ResponseCallback<PersonalData> callback);

    /** GET /api/zones */
    void getZones(ResponseCallback<ZoneResponse> callback);

    /** POST /profile/pushtoken {"token"} */
    void registerPushToken(String token, ResponseCallback<Unit> callback);

    /** DELETE /profile/pushtoken {"token"} in the given session */
    void unregisterPushToken(String token, String sessionId, ResponseCallback<Unit> callback);

    /** POST /api/voucher/activate {"code"}: the bonus credited, or the backend's reason for refusing the code */
    void activateVoucher(String code, ResponseCallback<VoucherActivationResult> callback);

    /** POST /api/sms/token {"phone", "captcha"}: sends the code by SMS */
    void requestSmsToken(String phone, CaptchaModel captcha, ResponseCallback<SmsToken> callback);

    /** POST /api/sms/signin {"phone", "code"} */
    void smsSignIn(String phone, String smsCode, ResponseCallback<SessionData> callback);

    /** POST /api/sms/import {"phone", "code"}: signs in with an account from a partner's database */
    void importDB(String phone, String smsCode, ResponseCallback<SessionData> callback);

    /** GET /api/captcha: the picture's bytes */
    void getCaptcha(ResponseCallback<CaptchaModel> callback);

    /** GET /api/custommenu?locale= */
    void getCustomItemJson(String locale, ResponseCallback<String> callback);

    /** GET /api/branding */
    void getBrandingInfo(ResponseCallback<BrandingInfo> callback);

    /** GET /api/translations?hash=: an empty table when the hash is still current */
    void getTranslationTable(String hash, ResponseCallback<TranslationTableJson> callback);

    /** GET /api/cars: {"cars": [...]}, the cars the user may see */
    void getCars(ResponseCallback<List<CarData>> callback);

    /** GET /api/carmarkers */
    void getCarMarkers(ResponseCallback<String> callback);

    /** GET /api/carmarkers/{imageId}: the picture's bytes */
    void getCarMarkerImage(String imageId, ResponseCallback<byte[]> callback);

    /** POST /api/admin/available?carId=&available= */
    void adminSetCarAvailable(String carId, boolean available, ResponseCallback<String> callback);

    /** POST /api/admin/lock?carId= (and so on for each admin command below) */
    void adminLock(String carId, ResponseCallback<String> callback);

    void adminUnlock(String carId, ResponseCallback<String> callback);

    void adminBlock(String carId, ResponseCallback<String> callback);

    void adminUnblock(String carId, ResponseCallback<String> callback);

    void adminSwitchToDrive(String carId, ResponseCallback<String> callback);

    void adminSwitchToPark(String carId, ResponseCallback<String> callback);

    void adminFinishOrder(String carId, ResponseCallback<String> callback);

    void adminBeep(String carId, ResponseCallback<String> callback);

    void adminUnlockBattery(String carId, ResponseCallback<String> callback);
}
