package online.lanvavex.app.Activities

import android.util.Log

internal object LanvaVexErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        // Passes the throwable so the stack trace is logged under LanvaVex.
        Log.e("LanvaVex", e.localizedMessage, e)
    }
}
