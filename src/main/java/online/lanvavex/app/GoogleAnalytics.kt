/*
 * Sends analytics events as Google Analytics hits through a tracker created for the given key.
 */
package online.lanvavex.app

import android.app.Application
import com.google.android.gms.analytics.HitBuilders.EventBuilder
import com.google.android.gms.analytics.Tracker

class GoogleAnalytics(apiKey: String, application: Application) : AnalyticsDelegate {
  private var mAnalytics: com.google.android.gms.analytics.GoogleAnalytics? = com.google.android.gms.analytics.GoogleAnalytics.getInstance(application)
  private var mTracker: Tracker? = mAnalytics?.newTracker(apiKey)

  override fun event(event: Analytics.AnalyticsEvent, label: String?, value: Int) {
    var category = ""
    var action = ""
    // Splits the event name on underscores: the first part is the category and the rest, rejoined
    // with underscores, is the action, so A_B_C gives category A and action B_C.
    event.name.split("_").forEach {
      when {
        category == "" -> category = it
        action == "" -> action = it
        else -> action += "_$it"
      }
    }

    mTracker?.send(EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value.toLong()).build())
  }
}
