/*
 * Builds a centred Bluetooth control button for the confirmation alert that shows the given state
 * and sends its clicks to the presenter.
 */
package online.lanvavex.app.Activities

import android.view.Gravity
import online.lanvavex.app.widgets.CarBluetoothControlButton

/** CreateBluetoothControlButton builds the Bluetooth control button of the showConfirmDialog alert. */
class CreateBluetoothControlButton(private val activity: MapActivity,
                                   private val bluetoothState: Int) : () -> CarBluetoothControlButton {
    override fun invoke(): CarBluetoothControlButton {
        // Each call makes a new button, and the also step points mAlertBluetoothButton at the
        // newest one, replacing any earlier reference.
        return CarBluetoothControlButton(activity).apply {
            gravity = Gravity.CENTER
            setState(bluetoothState)
            setOnClickListener { activity.mapPresenter.onBluetoothButtonClick() }
        }
                .also { activity.mAlertBluetoothButton = it }
    }
}
