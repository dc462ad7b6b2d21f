package online.lanvavex.app.Activities

import android.util.Log

/** OnCreateErrorLogger logs errors of a subscription made in onCreate. */
object OnCreateErrorLogger : (Throwable) -> Unit {
    /**
     * Passing the throwable as well as the message puts its stack trace in the log under the tag
     * LanvaVex.
     */
    override fun invoke(e: Throwable) {
        Log.e("LanvaVex", e.localizedMessage, e)
    }
}
