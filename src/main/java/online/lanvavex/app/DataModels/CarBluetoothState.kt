package online.lanvavex.app.DataModels

/**
 * What the rented car reports over its Bluetooth key.
 */
data class CarBluetoothState(val isLocked: Boolean)
