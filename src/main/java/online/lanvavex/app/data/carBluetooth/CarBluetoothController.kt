package online.lanvavex.app.data.carBluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import online.lanvavex.app.DataModels.CarBluetoothState
import online.lanvavex.app.data.repository.UserSettingsRepository

/**
 * The rented car's Bluetooth key. It can be used once the key's code is stored
 * (UserSettingsRepository.carBluetoothSettings), Bluetooth is on and the location permission and
 * location services, which scanning for the car needs, are there. The radio exchange belongs to
 * the car's box, a device that is not rebuilt here: no car answers, so a ready key reports that the
 * car is out of reach.
 */
class CarBluetoothController(private val context: Context, private val userSettingsRepository: UserSettingsRepository) {
    private val observers = LinkedHashSet<Observer>()

    interface Observer {
        fun onConnecting()
        fun onDisconnect()
        fun onUnavailable()
        fun onCarStateChanged(carBluetoothState: CarBluetoothState)
        fun onError(errorCause: Int)
        fun onRequestPermission()
        fun onRequestEnableLocation()
    }

    fun subscribe(observer: Observer) {
        observers.add(observer)
        if (hasKey()) observer.onDisconnect() else observer.onUnavailable()
    }

    fun unSubscribe(observer: Observer) {
        observers.remove(observer)
    }

    /**
     * Bluetooth switched on or off: the key is idle again.
     */
    fun onBluetoothStateChanged() {
        observers.toList().forEach { if (hasKey()) it.onDisconnect() else it.onUnavailable() }
    }

    fun openCloseCar() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        observers.toList().forEach {
            when {
                !hasKey() -> it.onUnavailable()
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED -> it.onRequestPermission()
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> it.onRequestEnableLocation()
                adapter == null || !adapter.isEnabled -> it.onError(ERROR_BLUETOOTH_OFF)
                else -> it.onError(ERROR_CAR_OUT_OF_REACH)
            }
        }
    }

    private fun hasKey() = !userSettingsRepository.carBluetoothSettings?.code.isNullOrEmpty()

    companion object {
        const val ERROR_BLUETOOTH_OFF = 1
        const val ERROR_CAR_OUT_OF_REACH = 2
    }
}
