package online.lanvavex.app.Activities

import android.app.Activity

import rx_activity_result2.Result

/**
 * True only for RESULT_OK, so cancelled or failed results give false.
 */
object ResultOkFilter: (Result<MapActivity>)->Boolean {
    override fun invoke(result: Result<MapActivity>): Boolean = result.resultCode() == Activity.RESULT_OK
}
