package online.lanvavex.app.DataModels

/**
 * A place of interest shown on the map, marked by its type.
 */
data class Place(val mType: PlaceType, val mLat: Double, val mLon: Double, val mName: String?, val mDescription: String?) {
    enum class PlaceType {
        Parking, Refueling, Hotel, Attraction, Location, Unknown
    }
}
