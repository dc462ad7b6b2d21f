package online.lanvavex.app.presentation.activity

import android.util.Log

internal object LogErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Logs under the LanvaVex tag with the stack trace; the error is not rethrown.
        Log.e("LanvaVex", throwable.localizedMessage, throwable)
    }
}
