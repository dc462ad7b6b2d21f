package online.lanvavex.app.data

/**
 * What the map's ride timer reports: type 0 while the car is being inspected (timer is the time
 * left), otherwise the ride's cost so far.
 */
data class ObjectInspect(val type: Int, val timer: String, val totalCost: String)
