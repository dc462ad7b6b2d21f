/*
 * A latitude and longitude pair, independent of the map engine.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface LatLngWrapper {
    val latitude: Double
    val longitude: Double
}
