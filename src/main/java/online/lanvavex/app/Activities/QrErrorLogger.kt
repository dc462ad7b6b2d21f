/*
 * Logs an error's message under QR_ERROR; a null message is logged as the text null.
 */
package online.lanvavex.app.Activities

import android.util.Log

internal object QrErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        Log.e("QR_ERROR", e.localizedMessage.toString())
    }
}
