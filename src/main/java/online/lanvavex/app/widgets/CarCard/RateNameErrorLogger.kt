/*
 * Error handler that writes a throwable's message to the debug log.
 */
package online.lanvavex.app.widgets.CarCard

import android.util.Log

object RateNameErrorLogger : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        // A null message is logged as the text "null".
        Log.d("RateLog", throwable.message.toString())
    }

}
