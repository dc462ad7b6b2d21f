/*
 * Describes a zone where a rent may end, given as a list of coordinate points.
 */
package online.lanvavex.app.DataModels.zones

data class RentEndZone(
    val hasBonus: Boolean = false,
    val bonusValue: Float = 0f,
    val priority: Int = 0,
    val points: List<List<Double>> = emptyList(),
    val zoneMarkerUrl: String = "",
    val speedMode: String = "NotSetted"
)
