/*
 * Keeps only activity results returned with RESULT_OK, so cancelled returns are dropped.
 */
package online.lanvavex.app.Activities

import android.app.Activity
import rx_activity_result2.Result

internal object ResultOkFilter : Function1<Result<MapActivity>, Boolean> {
    override fun invoke(it: Result<MapActivity>): Boolean {
        return it.resultCode() == Activity.RESULT_OK
    }
}
