/*
 * An engine-independent handle on a loaded map: it draws markers, lines and polygons from option
 * wrappers, moves the camera, and reports clicks, camera idling and map moves to the listeners it
 * is given.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.DataModels.Coordinates

/**
 * The loaded map of one engine. It takes only wrappers made by the same engine's MapFactory.
 */
interface MapWrapper {
    val cameraPosition: CameraPositionWrapper

    fun animateCamera(cameraUpdate: CameraUpdateWrapper)

    /**
     * The same camera move, animated over the given number of milliseconds.
     */
    fun animateCamera(cameraUpdate: CameraUpdateWrapper, durationMs: Int)

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)

    fun enableMyLocation()

    fun setOnMapClickListener(onMapClickListener: (LatLngWrapper) -> Unit)

    /**
     * A clicked polygon arrives as a PolygonKey equal to one built from the hash code of the
     * PolygonWrapper that addPolygon returned.
     */
    fun setOnPolygonClickListener(onPolygonClickListener: (PolygonKey) -> Unit)

    fun setOnMarkerClickListener(onMarkerClickListener: (MarkerWrapper) -> Boolean)

    fun setOnCameraIdleListener(onCameraIdleListener: () -> Unit)

    fun addPolyline(polylineOptionsWrapper: PolylineOptionsWrapper): PolylineWrapper

    fun addMarker(markerOptionsWrapper: MarkerOptionsWrapper): MarkerWrapper

    fun addPolygon(polygonOptionsWrapper: PolygonOptionsWrapper): PolygonWrapper

    fun setAllGesturesEnabled(isEnabled: Boolean)

    fun setMapMoveListener(listener: (Coordinates) -> Unit)
}
