package online.lanvavex.app.Activities

import android.util.Log

object InspectionErrorLogger: (Throwable) -> Unit {
    /**
     * Only logs under tag "LanvaVex"; the error is not rethrown.
     */
    override fun invoke(error: Throwable) {
        Log.e("LanvaVex", error.localizedMessage, error)
    }
}
