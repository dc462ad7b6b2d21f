/*
 * The map camera's current centre and zoom, for any engine.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface CameraPositionWrapper {
    val target: LatLngWrapper
    val zoom: Double
}
