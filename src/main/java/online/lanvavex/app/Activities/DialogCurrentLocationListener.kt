package online.lanvavex.app.Activities

import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Location
import online.lanvavex.app.Preferences
import online.lanvavex.app.location.LocationFragment
import online.lanvavex.app.widgets.DialogAndroidAlert

/**
 * The city proposed from where the device is: Yes takes it (its server, remembered for the next
 * start) and loading goes on; No opens the list of regions.
 */
class DialogCurrentLocationListener(private val location: Location, private val activity: LoadingActivity) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        Constants.baseUrl = location.url
        Preferences.city = location.id
        activity.loadingPresenter.onProcessLoadingWithRegionSelection()
    }

    override fun onCancel() {
        LocationFragment.show(activity.supportFragmentManager, false, activity)
    }
}
