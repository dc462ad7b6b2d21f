/*
 * Asks the presenter to update user data whenever an activity result arrives, ignoring the result
 * itself.
 */
package online.lanvavex.app.Activities

import rx_activity_result2.Result

internal class UserDataRefresher(private val activity: MapActivity) : Function1<Result<MapActivity>, Unit> {
    override fun invoke(result: Result<MapActivity>) {
        activity.mapPresenter.updateUserData()
    }
}
