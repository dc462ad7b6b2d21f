package online.lanvavex.app.Activities

import android.util.Log

/** OnStartErrorLogger logs errors of a subscription made in onStart. */
object OnStartErrorLogger : (Throwable) -> Unit {
    /**
     * Passing the throwable as well as the message puts its stack trace in the log under the tag
     * LanvaVex.
     */
    override fun invoke(e: Throwable) {
        Log.e("LanvaVex", e.localizedMessage, e)
    }
}
