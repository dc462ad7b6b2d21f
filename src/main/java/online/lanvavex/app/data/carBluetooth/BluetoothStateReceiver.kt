package online.lanvavex.app.data.carBluetooth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import online.lanvavex.app.presentation.di.Injector

/**
 * Tells the car key when Bluetooth is switched on or off (BluetoothAdapter.ACTION_STATE_CHANGED).
 */
class BluetoothStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Injector.getInstance().provideApplicationComponent().carBluetoothController.onBluetoothStateChanged()
    }
}
