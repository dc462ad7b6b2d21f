/*
 * Wraps another ConfigRepository and forwards every property, getAndroidMap and updateCache to it
 * unchanged, with one exception. baseUrl ignores the wrapped repository and returns
 * DevConfig.baseUrl, logging that value each time it is read. Each property is a getter with no
 * backing field, so every read asks the wrapped repository again. Values it changes, for example
 * after updateCache, therefore show up here at once and are never held as stale copies. Code that
 * receives this class in place of the wrapped one sees the same configuration except for the base
 * URL.
 */
package online.lanvavex.app.data.repository

import android.util.Log
import online.lanvavex.app.DevConfig

class TechConfigRepositoryImpl(private val configRepository: ConfigRepository) :
    ConfigRepository {
    /**
     * Null from the wrapped repository is passed on as is, and the same holds for
     * androidCarViewVersion.
     */
    override val androidMapType: String?
        get() = configRepository.androidMapType
    override val scanBankCard: Boolean
        get() = configRepository.scanBankCard
    override val mapBoxKey: String
        get() = configRepository.mapBoxKey
    override val mapBoxStyle: String
        get() = configRepository.mapBoxStyle
    override val baseUrl: String
        get() {
            // This is the only member that does not read the wrapped repository; the log line runs
            // on every access, not just once.
            Log.d("lanvavex", "Return BaseUrl from TechRepositoryImpl: " + DevConfig.baseUrl)
            return DevConfig.baseUrl
        }
    override val nextAppUrl: String
        get() = configRepository.nextAppUrl
    override val technicianFuleLevelHigh: Int
        get() = configRepository.technicianFuleLevelHigh
    override val technicianFuleLevelMedium: Int
        get() = configRepository.technicianFuleLevelMedium
    override val technicianFuleLevelLow: Int
        get() = configRepository.technicianFuleLevelLow
    override val hasFuelList: Boolean
        get() = configRepository.hasFuelList
    override val appRateRequestPeriod: Int
        get() = configRepository.appRateRequestPeriod
    override val showTaxiDistance: Double
        get() = configRepository.showTaxiDistance
    override val global: String
        get() = configRepository.global
    override val isFiltersVisible: Boolean
        get() = configRepository.isFiltersVisible
    override val isShowPenalty: Boolean
        get() = configRepository.isShowPenalty
    override val showRefreshButton: Boolean
        get() = configRepository.showRefreshButton
    override val selectNearestCarOnAppStart: Boolean
        get() = configRepository.selectNearestCarOnAppStart
    override val isShowFinishFuel: Boolean
        get() = configRepository.isShowFinishFuel
    override val showDebtAlert: Boolean
        get() = configRepository.showDebtAlert
    override val googlePay: Boolean
        get() = configRepository.googlePay
    override val cpApi: Boolean
        get() = configRepository.cpApi
    override val showSendLog: Boolean
        get() = configRepository.showSendLog
    override val qualityControlContacts: String
        get() = configRepository.qualityControlContacts
    override val logEmail: String
        get() = configRepository.logEmail
    override val actionBarRedirectToCardsList: Boolean
        get() = configRepository.actionBarRedirectToCardsList
    override val askForPhotosOnPark: Boolean
        get() = configRepository.askForPhotosOnPark

    override val askForPhotosOnFinishFromPark: Boolean
        get() = configRepository.askForPhotosOnFinishFromPark

    override val askForPhotosOnFinishFromDrive: Boolean
        get() = configRepository.askForPhotosOnFinishFromDrive
    override val defectsEmail: String
        get() = configRepository.defectsEmail
    override val telegramBotContacts: String
        get() = configRepository.telegramBotContacts

    override val useNextAppSignupScreen: Boolean
        get() = configRepository.useNextAppSignupScreen
    override val useNextAppInspectionScreen: Boolean
        get() = configRepository.useNextAppInspectionScreen
    override val androidSignupChat: Boolean
        get() = configRepository.androidSignupChat
    /**
     * Forwarded as a call rather than a property, so the wrapped repository decides the map type
     * each time it is asked.
     */
    override fun getAndroidMap(): ConfigRepository.MapType = configRepository.getAndroidMap()
    override val userMarkersFromServer: Boolean
        get() = configRepository.userMarkersFromServer
    override val qualityImage: Int
        get() = configRepository.qualityImage
    override val showBookButtonInRateCards: Boolean
        get() = configRepository.showBookButtonInRateCards
    override val latestAppVersion: Long
        get() = configRepository.latestAppVersion
    override val testAnalyticsAaId: String
        get() = configRepository.testAnalyticsAaId
    override val testAnalyticsUrl: String
        get() = configRepository.testAnalyticsUrl
    override val qrFeatureAvailable: Boolean
        get() = configRepository.qrFeatureAvailable
    override val androidCarViewVersion: Long?
        get() = configRepository.androidCarViewVersion
    override val largeSide: Int
        get() = configRepository.largeSide

    /**
     * The wrapped repository does the update and calls the callback itself; this class adds no
     * handling before or after.
     */
    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        configRepository.updateCache(updateCacheCallback)
    }
}
