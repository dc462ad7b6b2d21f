package online.lanvavex.app.Activities

import android.app.Activity.RESULT_OK
import rx_activity_result2.Result

/** IsResultOk filters the QR scanner results in onCreate by result code. */
object IsResultOk : (Result<MapActivity>) -> Boolean {
    /**
     * Any code other than RESULT_OK, such as a cancelled scan, is dropped, so no rent request is
     * made.
     */
    override fun invoke(it: Result<MapActivity>): Boolean = it.resultCode() == RESULT_OK
}
