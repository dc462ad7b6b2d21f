package online.lanvavex.app.DataModels

/**
 * A fuel station shown on the map.
 */
data class FuelStationData(val name: String, val lat: Double, val lon: Double)
