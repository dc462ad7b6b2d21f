package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A polygon on the map. Its hashCode is the value of the PolygonKey that a click on it reports.
 */
interface PolygonWrapper {
    fun remove()
}
