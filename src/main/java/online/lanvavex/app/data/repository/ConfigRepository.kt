/*
 * Declares the contract for a store of server-supplied settings. updateCache refreshes the stored
 * values and reports the result through UpdateCacheCallback, and read-only properties expose each
 * setting. The companion holds the string keys that name the settings. getAndroidMap is the only
 * member with a body: it turns the raw map type text into a MapType.
 */
package online.lanvavex.app.data.repository

import java.util.Locale
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R

interface ConfigRepository {
    /**
     * Returns nothing, so its result arrives only through onSuccess or onDataNotAvailable on the
     * callback it is given.
     */
    fun updateCache(callback: UpdateCacheCallback)
    val baseUrl: String
    val global: String
    val nextAppUrl: String
    val showDebtAlert: Boolean
    val largeSide: Int
    val askForPhotosOnPark: Boolean
    val askForPhotosOnFinishFromDrive: Boolean
    val askForPhotosOnFinishFromPark: Boolean

    // Falls back to the bundled map type when the server sends none
    fun getAndroidMap(): MapType {
        // takeIf turns an empty string into null, so a missing value and an empty value both fall
        // back to the R.string.map_type resource.
        val mapType = androidMapType?.takeIf { it.isNotEmpty() }
            ?: LanvaVexApplication.instance.resources.getString(R.string.map_type)
        // Matching ignores case. "GoogleMap" lowercases to "googlemap" and gives GOOGLE, and
        // "Mapbox" gives MAPBOX. Any other text, including a resource value that matches neither,
        // gives OSM.
        return when (mapType.lowercase(Locale.getDefault())) {
            "mapbox" -> MapType.MAPBOX
            "googlemap" -> MapType.GOOGLE
            else -> MapType.OSM
        }
    }

    /**
     * This is the raw value that getAndroidMap reads, and null and empty are treated the same
     * there.
     */
    val androidMapType: String?
    val androidSignupChat: Boolean
    val isShowFinishFuel: Boolean
    val isShowPenalty: Boolean
    val hasFuelList: Boolean
    /**
     * This is the only nullable numeric setting, so callers must handle null here.
     */
    val androidCarViewVersion: Long?
    val technicianFuleLevelLow: Int
    val technicianFuleLevelMedium: Int
    val technicianFuleLevelHigh: Int
    val defectsEmail: String
    val showTaxiDistance: Double
    val qrFeatureAvailable: Boolean
    val showSendLog: Boolean
    val logEmail: String
    val showBookButtonInRateCards: Boolean
    val showRefreshButton: Boolean
    val latestAppVersion: Long
    val selectNearestCarOnAppStart: Boolean
    val mapBoxKey: String
    val mapBoxStyle: String
    val isFiltersVisible: Boolean
    val userMarkersFromServer: Boolean
    val qualityControlContacts: String
    val telegramBotContacts: String
    val qualityImage: Int
    val useNextAppSignupScreen: Boolean
    val useNextAppInspectionScreen: Boolean
    val testAnalyticsAaId: String
    val testAnalyticsUrl: String
    val appRateRequestPeriod: Int
    val scanBankCard: Boolean
    val googlePay: Boolean
    val cpApi: Boolean
    val actionBarRedirectToCardsList: Boolean

    /**
     * OSM is what getAndroidMap returns for any map type text it does not recognise.
     */
    enum class MapType {
        MAPBOX, GOOGLE, OSM
    }

    interface UpdateCacheCallback {
        fun onSuccess()
        fun onDataNotAvailable()
    }

    /**
     * Key strings do not always equal property names. For example, LARGE_SIDE is
     * "androidPhotoSize", SHOW_TAXI_DISTANCE is "taxiDistance", SHOW_REFRESH_BUTTON is
     * "showRefresh" and GLOBAL is "locations". Take the key from its constant rather than deriving
     * it from a property name.
     */
    companion object {
        const val GLOBAL = "locations"
        const val CP_API = "cpApi"
        const val BASE_URL = "baseUrl"
        const val NEXT_APP_URL = "nextAppUrl"
        const val SHOW_DEBT_ALERT = "showDebtAlert"
        const val LARGE_SIDE = "androidPhotoSize"
        const val ASK_FOR_PHOTOS_ON_PARK = "askForPhotosOnPark"
        const val ASK_FOR_PHOTOS_ON_FINISH_FROM_DRIVE = "askForPhotosOnFinishFromDrive"
        const val ASK_FOR_PHOTOS_ON_FINISH_FROM_PARK = "askForPhotosOnFinishFromPark"
        const val ANDROID_MAP_TYPE = "androidMapType"
        const val ANDROID_SIGNUP_CHAT = "androidSignupChat"
        const val IS_SHOW_FINISH_FUEL = "isShowFinishFuel"
        const val SHOW_PENALTY = "isShowPenalty"
        const val HAS_FUEL_LIST = "hasFuelList"
        const val ANDROID_CAR_VIEW_VERSION = "androidCarViewVersion"
        const val TECHNICIAN_FUEL_LEVEL_LOW = "technicianFuleLevelLow"
        const val TECHNICIAN_FUEL_LEVEL_MEDIUM = "technicianFuleLevelMedium"
        const val TECHNICIAN_FUEL_LEVEL_HIGH = "technicianFuleLevelHigh"
        const val DEFECTS_EMAIL = "defectsEmail"
        const val SHOW_TAXI_DISTANCE = "taxiDistance"
        const val QR_FEATURE_AVAILABLE = "qrFeatureAvailable"
        const val SHOW_SEND_LOG = "showSendLog"
        const val LOG_EMAIL = "logEmail"
        const val SHOW_BOOK_BUTTON_IN_RATE_CARDS = "showBookButtonInRateCards"
        const val SHOW_REFRESH_BUTTON = "showRefresh"
        const val LATEST_ANDROID_APP_VERSION = "latestAndroidAppVersion"
        const val SELECT_NEAREST_CAR_ON_APP_STARTUP = "selectNearestCarOnAppStart"
        const val MAPBOX_KEY = "mapboxKey"
        const val MAPBOX_STYLE = "mapboxStyle"
        const val IS_FILTERS_VISIBLE = "isFiltersVisible"
        const val USER_MARKERS_FROM_SERVER = "userMarkersFromServer"
        const val QUALITY_CONTROL_CONTACTS = "qualityControlContacts"
        /**
         * The key is singular, "telegramBotContact", while the property is telegramBotContacts.
         */
        const val TELEGRAM_BOT_CONTACTS = "telegramBotContact"
        const val QUALITY_IMAGE = "qualityImage"
        const val USE_NEXTAPP_SIGNUP_SCREEN = "useNextAppSignupScreen"
        const val TEST_ANALYTICS_AAID = "testAnalyticsAaid"
        const val TEST_ANALYTICS_URL = "testAnalyticsUrl"
        const val APP_RATE_REQUEST_PERIOD = "appRateRequestPeriod"
        const val SCAN_BANK_CARD = "scanBankCard"
        const val GOOGLE_PAY = "googlePay"
        const val ACTION_BAR_REDIRECT_TO_CARDS_LIST = "actionBarRedirectToCardsList"
    }
}
