/*
 * Starts AppsFlyer tracking as soon as an instance is built, then sends each analytics event by
 * its enum name with param and sum in a map.
 */
package online.lanvavex.app

import android.app.Application
import com.appsflyer.AppsFlyerLib

class FlyerAnalytics(trackingKey: String, private val application: Application) : AnalyticsDelegate {
    init {
        AppsFlyerLib.getInstance().init(trackingKey, null, application).startTracking(application)
    }

    override fun event(event: Analytics.AnalyticsEvent, param: String?, sum: Int) {
        AppsFlyerLib.getInstance().trackEvent(application, event.name, mapOf("param" to param, "sum" to sum))
    }
}
