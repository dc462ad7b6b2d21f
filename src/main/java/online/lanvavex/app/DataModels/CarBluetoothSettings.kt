package online.lanvavex.app.DataModels

/**
 * The code that opens the rented car over Bluetooth.
 */
data class CarBluetoothSettings(val code: String? = null)
