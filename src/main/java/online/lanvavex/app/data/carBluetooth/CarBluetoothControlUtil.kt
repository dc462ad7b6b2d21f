/*
 * Turns what CarBluetoothController reports to its observers into UI on a given activity. The
 * helpers are static for Java callers and keep no state: they build and show a snackbar, dialog or
 * settings screen, so each call needs a live activity on the main thread.
 */
package online.lanvavex.app.data.carBluetooth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import online.lanvavex.app.R

/**
 * The dialogs and hints around the car's Bluetooth key.
 */
object CarBluetoothControlUtil {
    /**
     * Location was refused: the app's settings page is where it can be allowed again.
     */
    @JvmStatic
    fun showLocationSettingsSnackbar(view: View, activity: Activity) {
        Snackbar.make(view, R.string.car_bluetooth_location_needed, Snackbar.LENGTH_LONG)
                .setAction(R.string.car_bluetooth_settings) {
                    // The "package" URI with the app's own package name opens this app's details
                    // page, where a refused permission can be granted.
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)))
                }
                .show()
    }

    /**
     * Only ERROR_BLUETOOTH_OFF gets its own text; ERROR_CAR_OUT_OF_REACH or any other code shows
     * the out-of-reach message.
     */
    @JvmStatic
    fun showCarBluetoothError(activity: Activity, error: Int) {
        AlertDialog.Builder(activity)
                .setMessage(if (error == CarBluetoothController.ERROR_BLUETOOTH_OFF) R.string.car_bluetooth_off else R.string.car_bluetooth_out_of_reach)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    /**
     * Only OK runs onOk; closing the dialog another way runs nothing.
     */
    @JvmStatic
    fun showBluetoothPermissionRationaleDialog(activity: Activity, onOk: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity)
                .setMessage(R.string.car_bluetooth_location_needed)
                .setPositiveButton(android.R.string.ok, onOk)
                .show()
    }

    /**
     * No result is awaited: openCloseCar checks the GPS provider again on its next call.
     */
    @JvmStatic
    fun requestEnableLocation(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
