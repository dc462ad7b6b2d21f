/*
 * An event to report, with the device's advertising id, a value and optional arguments.
 */
package online.lanvavex.app.DataModels

data class AdvertisingRequest(val event: String, val advertisingId: String, val value: Int, val arguments: String?)
