/*
 * Serves the app's runtime settings from Firebase Remote Config, backed by a map of local
 * defaults. Construction registers the defaults and fetch settings on the shared Remote Config
 * instance and takes a snapshot of one flag. Every other property re-reads the active value on
 * each access, so its result changes once updateCache activates a fetch. updateCache has to run
 * before server values replace the defaults; it checks connectivity first and reports the outcome
 * through its callback. A few properties put other sources ahead of Remote Config: build constants
 * and a developer mode for baseUrl, cached branding data for nextAppUrl, and the user's beta
 * setting for androidSignupChat.
 */
package online.lanvavex.app.data.repository

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import online.lanvavex.app.BuildConfig
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Settings
import online.lanvavex.app.DevConfig
import online.lanvavex.app.R
import online.lanvavex.app.data.NetworkConnectivityService
import online.lanvavex.app.presentation.di.ConfigScope
import online.lanvavex.app.presentation.di.Injector

@ConfigScope
class ConfigRepositoryFirebaseImpl(
    context: Context,
    private val networkConnectivityService: NetworkConnectivityService,
    private val userSettingsRepository: UserSettingsRepository
) : ConfigRepository {

    /**
     * Assigned in the init block from the process-wide Remote Config instance, so every reader in
     * the app shares the same activated values.
     */
    private val firebaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Unlike the other flags, this one is read once in init and stored, so fetches activated later
     * do not change it for the life of this object.
     */
    override val selectNearestCarOnAppStart : Boolean
    /**
     * Kept so mapBoxKey can load the bundled token after construction.
     */
    var context: Context = context

    /**
     * Chosen in a fixed order of precedence. For example, with region selection on and a non-empty
     * Constants.baseUrl that URL wins. With region selection on but Constants.baseUrl empty, the
     * tech-mode check comes next, and only after that the Remote Config value.
     */
    override val baseUrl: String
        get() = (if (Constants.isUseRegionSelection && Constants.baseUrl.isNotEmpty()) Constants.baseUrl
        else if (DevConfig.isTechModeEnabled()) DevConfig.baseUrl
        else firebaseRemoteConfig.getString(BASE_URL))

    /**
     * Each getter below returns the active fetched value if one exists, otherwise the value
     * registered in defaultConfig, otherwise the Remote Config static default for its type (false,
     * 0 or an empty string).
     */
    override val latestAppVersion: Long get() = firebaseRemoteConfig.getLong(LATEST_APP_VERSION)
    override val showRefreshButton: Boolean get() = firebaseRemoteConfig.getBoolean(SHOW_REFRESH_BUTTON)
    override val showTaxiDistance: Double get() = firebaseRemoteConfig.getDouble(TAXI_DISTANCE)
    override val qualityControlContacts get() = firebaseRemoteConfig.getString(QUALITY_CONTROL_CONTACTS)
    override val defectsEmail get() = firebaseRemoteConfig.getString(DEFECTS_EMAIL)
    override val telegramBotContacts get() = firebaseRemoteConfig.getString(TELEGRAM_BOT_CONTACT)
    override val hasFuelList get() = firebaseRemoteConfig.getBoolean(HAS_FUEL_LIST)
    override val isShowFinishFuel get() = firebaseRemoteConfig.getBoolean(IS_SHOW_FINISH_FUEL)
    override val global get() = firebaseRemoteConfig.getString(LOCATIONS)
    /**
     * The Long is narrowed with toInt, so the default of 600 comes through as 600, but a value
     * outside the Int range would wrap around.
     */
    override val largeSide get() = firebaseRemoteConfig.getLong(ANDROID_PHOTO_SIZE).toInt()
    override val qualityImage get() = firebaseRemoteConfig.getLong(QUALITY_IMAGE).toInt()
    override val isShowPenalty get() = firebaseRemoteConfig.getBoolean(IS_SHOW_PENALTY)
    override val cpApi: Boolean get() = firebaseRemoteConfig.getBoolean(CP_API)

    override val scanBankCard get() = firebaseRemoteConfig.getBoolean(SCAN_BANK_CARD)
    override val logEmail get() = firebaseRemoteConfig.getString(LOG_EMAIL)
    override val showDebtAlert get() = firebaseRemoteConfig.getBoolean(SHOW_DEBT_ALERT)
    override val actionBarRedirectToCardsList get() = firebaseRemoteConfig.getBoolean(ACTION_BAR_REDIRECT_TO_CARDS_LIST)
    override val showBookButtonInRateCards get() = firebaseRemoteConfig.getBoolean(SHOW_BOOK_BUTTON_IN_RATE_CARDS)
    override val askForPhotosOnPark get() = firebaseRemoteConfig.getBoolean(ASK_FOR_PHOTOS_ON_PARK)
    override val askForPhotosOnFinishFromPark get() = firebaseRemoteConfig.getBoolean(ASK_FOR_PHOTOS_ON_FINISH_ON_PARK)
    override val askForPhotosOnFinishFromDrive get() = firebaseRemoteConfig.getBoolean(ASK_FOR_PHOTOS_ON_FINISH_ON_DRIVE)
    override val androidMapType get() = firebaseRemoteConfig.getString(ANDROID_MAP_TYPE)

    /**
     * True if either source enables it. A remote value of false combined with beta functions
     * switched on still yields true.
     */
    override val androidSignupChat: Boolean
        get() = firebaseRemoteConfig.getBoolean(ANDROID_SIGNUP_CHAT) || userSettingsRepository.isBetaFunctionsEnabled()
    override val showSendLog get() = firebaseRemoteConfig.getBoolean(SHOW_SEND_LOG)
    override val qrFeatureAvailable get() = firebaseRemoteConfig.getBoolean(QR_FEATURE_AVAILABLE)
    override val isFiltersVisible get() = firebaseRemoteConfig.getBoolean(FILTER_VISIBLE)
    override val androidCarViewVersion: Long? get() = firebaseRemoteConfig.getLong(ANDROID_CAR_VIEW_VERSION)
    override val googlePay get() = firebaseRemoteConfig.getBoolean(GOOGLE_PAY)
    override val mapBoxStyle get() = firebaseRemoteConfig.getString(MAP_BOX_STYLE)
    override val testAnalyticsUrl get() = firebaseRemoteConfig.getString(TEST_ANALYTICS_URL)
    override val testAnalyticsAaId get() = firebaseRemoteConfig.getString(TEST_ANALYTICS_AAID)
    override val technicianFuleLevelLow get() = firebaseRemoteConfig.getLong(TECHNICIAN_FULE_LEVEL_LOW).toInt()
    override val technicianFuleLevelMedium get() = firebaseRemoteConfig.getLong(TECHNICIAN_FULE_LEVEL_MEDIUM).toInt()
    override val technicianFuleLevelHigh get() = firebaseRemoteConfig.getLong(TECHNICIAN_FULE_LEVEL_HIGH).toInt()
    override val appRateRequestPeriod get() = firebaseRemoteConfig.getLong(APP_RATE_REQUEST_PERIOD).toInt()

    override val useNextAppSignupScreen: Boolean
        get() = firebaseRemoteConfig.getBoolean(USE_NEXT_APP_SIGNUP_SCREEN)

    override val useNextAppInspectionScreen: Boolean
        get() = firebaseRemoteConfig.getBoolean(USE_NEXT_APP_INSPECTION_SCREEN)

    // Ссылка на новое приложение: из брендинга, затем из Remote Config, затем значение по умолчанию.
    override val nextAppUrl: String
        get() {
            // The branding repository is looked up through the Injector on every read. If there is
            // no cached branding info, the safe calls below give null and the Remote Config value
            // is tried next.
            val brandingInfo = Injector.getInstance()
                .provideConfigComponent()
                .getBrandingDataRepository()
                .cachedBrandingInfo
            val settings: Settings? = brandingInfo?.settings
            var url: String? = settings?.nextAppUrl
            // TextUtils.isEmpty treats null and "" alike, so a missing settings object and a blank
            // URL both move on to the next source.
            if (TextUtils.isEmpty(url)) {
                url = firebaseRemoteConfig.getString(NEXT_APP_URL)
            }
            if (TextUtils.isEmpty(url)) {
                url = ONLINE_LANVAVEX_APP_URL
            }
            // The non-null assertion holds because the last fallback is a non-empty constant.
            return url!!
        }

    /**
     * Keys are Remote Config parameter names and values are Int, Boolean or String, which the
     * getters convert when they read them. This property is declared above the init block, so it
     * is already built when init passes it to setDefaultsAsync.
     */
    private val defaultConfig: Map<String, Any> = run {
            val defaults: MutableMap<String, Any> = HashMap()
            defaults[BASE_URL] = context.getString(R.string.server_url_value)
            defaults[LATEST_APP_VERSION] = BuildConfig.VERSION_CODE
            defaults[SHOW_REFRESH_BUTTON] = true
            defaults[TAXI_DISTANCE] = 2000
            defaults[DEFECTS_EMAIL] = context.getString(R.string.supportEmail)
            defaults[QUALITY_CONTROL_CONTACTS] = context.getString(R.string.supportPhoneNumber)
            defaults[TELEGRAM_BOT_CONTACT] = context.getString(R.string.supportPhoneNumber)
            defaults[HAS_FUEL_LIST] = false
            defaults[IS_SHOW_PENALTY] = true
            defaults[ANDROID_PHOTO_SIZE] = 600
            defaults[QUALITY_IMAGE] = 85
            defaults[IS_SHOW_FINISH_FUEL] = false
            defaults[LOCATIONS] = ""
            defaults[CP_API] = true
            defaults[SELECT_NEAREST_CAR_ON_APP_START] = true
            defaults[SCAN_BANK_CARD] = false
            defaults[LOG_EMAIL] = context.getString(R.string.supportEmail)
            defaults[SHOW_DEBT_ALERT] = false
            defaults[ASK_FOR_PHOTOS_ON_PARK] = true
            defaults[ASK_FOR_PHOTOS_ON_FINISH_ON_PARK] = false
            defaults[ASK_FOR_PHOTOS_ON_FINISH_ON_DRIVE] = true
            defaults[ANDROID_MAP_TYPE] = ""
            defaults[ASK_FOR_PHOTOS_ON_FINISH_ON_DRIVE] = true
            defaults[SHOW_DEBT_ALERT] = false
            defaults[ANDROID_SIGNUP_CHAT] = false
            defaults[SHOW_SEND_LOG] = true
            defaults[QR_FEATURE_AVAILABLE] = false
            defaults[FILTER_VISIBLE] = true
            defaults[GOOGLE_PAY] = false
            defaults[ANDROID_CAR_VIEW_VERSION] = 4
            defaults[MAP_BOX_STYLE] = context.getString(R.string.mapboxStyle)
            defaults[TEST_ANALYTICS_AAID] = ""
            defaults[TEST_ANALYTICS_URL] = ""
            defaults[TECHNICIAN_FULE_LEVEL_LOW] = 25
            defaults[TECHNICIAN_FULE_LEVEL_MEDIUM] = 50
            defaults[TECHNICIAN_FULE_LEVEL_HIGH] = 75
            defaults[ACTION_BAR_REDIRECT_TO_CARDS_LIST] = false
            defaults[SHOW_BOOK_BUTTON_IN_RATE_CARDS] = false
            defaults[APP_RATE_REQUEST_PERIOD] = 3
            defaults[USER_MARKERS_FROM_SERVER] = true
            defaults[USE_NEXT_APP_SIGNUP_SCREEN] = true
            defaults
        }

    /**
     * Each path ends in exactly one callback. The offline branch calls onDataNotAvailable at once,
     * without touching Remote Config. The online branch calls it from the listener once
     * fetchAndActivate finishes.
     */
    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        if (networkConnectivityService.isConnected) {
            firebaseRemoteConfig
                .fetchAndActivate()
                .addOnCompleteListener { task: Task<Boolean?> ->
                    Log.d(TAG, "task Status[$fetchStatus] Successful[${task.isSuccessful}]")
                    // onSuccess fires only here. A failed fetch is logged and reported through
                    // onDataNotAvailable.
                    if (task.isSuccessful) {
                        task.result
                        updateCacheCallback.onSuccess()
                    } else {
                        try {
                            // Reading the result of a failed Task throws the failure's exception,
                            // which is caught here only so that its message can be logged.
                            task.result
                        } catch (ex: Exception) {
                            Log.d(TAG, "Exception  " + ex.message)
                        }
                        updateCacheCallback.onDataNotAvailable()
                    }
                }
        } else {
            Log.d(TAG, "Data Not Available")
            updateCacheCallback.onDataNotAvailable()
        }
    }

    /**
     * Logs the fetch status together with the current values of four of the settings.
     */
    private fun logLastFetchStatus() {
        Log.d(TAG, "Status: $fetchStatus " +
                "BaseUrl: $baseUrl" +
                "/n latest app version: $latestAppVersion" +
                "/n show refresh button: $showRefreshButton" +
                "/n show taxi distance: $showTaxiDistance"
        )
    }

    /**
     * Turns the numeric lastFetchStatus into a label for log output. Any code that is not one of
     * the four known constants becomes "Undefined".
     */
    val fetchStatus: String get() {
            return when (firebaseRemoteConfig.info.lastFetchStatus) {
                FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS -> "Success"
                FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET -> "No fetch yet"
                FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED -> "Throttled"
                FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE -> "Failure"
                else -> "Undefined"
            }
    }

    companion object {
        private const val CACHE_EXPIRATION = 10L
        /**
         * Last fallback for nextAppUrl, used when neither the branding data nor Remote Config
         * supplies a URL.
         */
        private const val ONLINE_LANVAVEX_APP_URL = "https://app.rental-fleet.example/distrib/"
        private const val TAG = "FirebaseImpl"
        private const val APP_RATE_REQUEST_PERIOD = "appRateRequestPeriod"
        private const val BASE_URL = "baseUrl"
        private const val LATEST_APP_VERSION = "latestAndroidAppVersion"
        private const val SHOW_REFRESH_BUTTON = "showRefresh"
        private const val TAXI_DISTANCE = "taxiDistance"
        private const val DEFECTS_EMAIL = "defectsEmail"
        private const val QUALITY_CONTROL_CONTACTS = "qualityControlContacts"
        private const val TELEGRAM_BOT_CONTACT = "telegramBotContact"
        private const val HAS_FUEL_LIST = "hasFuelList"
        private const val IS_SHOW_PENALTY = "isShowPenalty"
        private const val ANDROID_PHOTO_SIZE = "androidPhotoSize"
        private const val QUALITY_IMAGE = "qualityImage"
        private const val IS_SHOW_FINISH_FUEL = "isShowFinishFuel"
        private const val LOCATIONS = "locations"
        private const val CP_API = "cpApi"
        private const val SELECT_NEAREST_CAR_ON_APP_START = "selectNearestCarOnAppStart"
        private const val SCAN_BANK_CARD = "scanBankCard"
        private const val LOG_EMAIL = "logEmail"
        private const val SHOW_DEBT_ALERT = "showDebtAlert"
        private const val ASK_FOR_PHOTOS_ON_PARK = "askForPhotosOnPark"
        private const val ASK_FOR_PHOTOS_ON_FINISH_ON_PARK = "askForPhotosOnFinishFromPark"
        private const val ASK_FOR_PHOTOS_ON_FINISH_ON_DRIVE = "askForPhotosOnFinishFromDrive"
        private const val ANDROID_MAP_TYPE = "androidMapType"
        private const val ANDROID_SIGNUP_CHAT = "androidSignupChat"
        private const val SHOW_SEND_LOG = "showSendLog"
        private const val QR_FEATURE_AVAILABLE = "qrFeatureAvailable"
        private const val FILTER_VISIBLE = "isFiltersVisible"
        private const val ANDROID_CAR_VIEW_VERSION = "androidCarViewVersion"
        private const val GOOGLE_PAY = "googlePay"
        private const val MAP_BOX_STYLE = "mapboxStyle"
        private const val TEST_ANALYTICS_URL = "testAnalyticsUrl"
        private const val TEST_ANALYTICS_AAID = "testAnalyticsAaid"
        private const val TECHNICIAN_FULE_LEVEL_LOW = "technicianFuleLevelLow"
        private const val TECHNICIAN_FULE_LEVEL_MEDIUM = "technicianFuleLevelMedium"
        private const val TECHNICIAN_FULE_LEVEL_HIGH = "technicianFuleLevelHigh"
        private const val ACTION_BAR_REDIRECT_TO_CARDS_LIST = "actionBarRedirectToCardsList"
        private const val SHOW_BOOK_BUTTON_IN_RATE_CARDS = "showBookButtonInRateCards"
        /**
         * This key has no entry in defaultConfig, so until a fetch supplies it Remote Config
         * returns an empty string and mapBoxKey falls back to the bundled token.
         */
        private const val MAP_BOX_KEY = "mapboxKey"
        private const val USER_MARKERS_FROM_SERVER = "userMarkersFromServer"
        private const val USE_NEXT_APP_SIGNUP_SCREEN = "useNextAppSignupScreen"
        private const val USE_NEXT_APP_INSPECTION_SCREEN = "useNextAppInspectionScreen"
        private const val NEXT_APP_URL = "nextAppUrl"
    }

    /**
     * Runs after the property initializers above, so defaultConfig is ready. The defaults and
     * settings calls are asynchronous and are not awaited here.
     */
    init {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setDefaultsAsync(defaultConfig)
        firebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(3600)
                .build()
        )
        // Read right after the defaults are submitted, and never read again.
        selectNearestCarOnAppStart = firebaseRemoteConfig.getBoolean(SELECT_NEAREST_CAR_ON_APP_START)
    }

    /**
     * Re-read on each access, so a key activated by a later fetch replaces the bundled fallback.
     */
    override val mapBoxKey: String get() {
        var mapBoxFromFirebase = firebaseRemoteConfig.getString(MAP_BOX_KEY)
        // Falls back to the bundled token when Remote Config has no key
        if (TextUtils.isEmpty(mapBoxFromFirebase)) {
            mapBoxFromFirebase = context.getString(R.string.mapboxToken)
        }
        return mapBoxFromFirebase
    }

    override val userMarkersFromServer: Boolean
        get() = firebaseRemoteConfig.getBoolean(USER_MARKERS_FROM_SERVER)
}
