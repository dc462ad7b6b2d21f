package online.lanvavex.app.DataModels

/**
 * The regions (countries and their cities) the app can serve, from the "locations" setting.
 */
class Global {
    val countries: List<Country> = emptyList()
    val selectOnStart: Boolean = false
    val showLocationsOnMap: Boolean = false
    val locationsZoomLevelOnMap: Int? = null
}

data class Country(val id: String, val name: Map<String, String>, val locations: List<Location>)

/**
 * A city served by its own backend. Names and links are keyed by language or platform.
 */
data class Location(
    val id: String = "",
    val name: Map<String, String> = emptyMap(),
    val url: String = "",
    val debugUrl: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val radius: Double = 0.0,
    val debug: Boolean = false,
    val isPrivate: Boolean = false,
    val deeplink: Map<String, String>? = null,
    val download: Map<String, String>? = null
)
