package online.lanvavex.app.Activities

import android.util.Log

/** OnStartErrorLogger2 logs errors of a subscription made in onStart. */
object OnStartErrorLogger2 : (Throwable) -> Unit {
    /**
     * Passing the throwable as well as the message puts its stack trace in the log under the tag
     * LanvaVex.
     */
    override fun invoke(e: Throwable) {
        Log.e("LanvaVex", e.localizedMessage, e)
    }
}
