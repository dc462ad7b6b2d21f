/*
 * A map zone of type Drive or RentEnd, given by a coordinate list, a marker URL, an optional
 * bonus, a priority and a speed mode.
 */
package online.lanvavex.app.DataModels

data class Zone(
    val zoneType: ZoneType,
    val coordinates: List<Coordinates>,
    val zoneMarkerUrl: String,
    val hasBonus:Boolean = false,
    val bonusValue:Float = 0f,
    val priority:Int = 1,
    val speedMode:String = "NotSetted"
){
    enum class ZoneType{
        Drive,
        RentEnd,
    }
}
