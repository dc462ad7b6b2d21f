/*
 * Logs radar timer errors with their stack trace under the LanvaVex tag.
 */
package online.lanvavex.app.Activities

import android.util.Log

internal object RadarTimerErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        Log.e("LanvaVex", e.localizedMessage, e)
    }
}
