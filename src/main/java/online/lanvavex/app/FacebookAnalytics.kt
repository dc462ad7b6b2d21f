/*
 * Forwards each analytics event to the Facebook AppEventsLogger: the enum name as event, sum as
 * its value, and param in a bundle.
 */
package online.lanvavex.app

import android.app.Application
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

class FacebookAnalytics(appId: String, application: Application) : AnalyticsDelegate {
    private val logger = AppEventsLogger.newLogger(application, appId)

    override fun event(event: Analytics.AnalyticsEvent, param: String?, sum: Int) {
        logger.logEvent(event.name, sum.toDouble(), Bundle().apply { putString("param", param) })
    }
}
