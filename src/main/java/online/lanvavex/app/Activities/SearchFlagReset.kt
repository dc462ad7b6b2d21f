/*
 * Clears the presenter's needSelectNearestCar flag for any string, ignoring the value.
 */
package online.lanvavex.app.Activities

internal class SearchFlagReset(private val activity: MapActivity) : Function1<String, Unit> {
    override fun invoke(s: String) {
        activity.mapPresenter.needSelectNearestCar = false
    }
}
