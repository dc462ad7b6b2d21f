package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A marker on the map. Wrappers of the same marker are equal, so they can be used as map keys.
 */
interface MarkerWrapper {
    val position: LatLngWrapper

    fun remove()
}
