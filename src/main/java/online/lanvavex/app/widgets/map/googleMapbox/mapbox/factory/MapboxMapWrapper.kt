/*
 * Adapts a Mapbox map to the MapWrapper interface, so callers can drive the camera, padding,
 * gestures, location display, listeners and shape drawing without touching Mapbox types. Wrapper
 * arguments are cast down to their Mapbox classes to reach the native objects. Native results such
 * as markers, polygons and camera positions are wrapped again before they are returned or passed
 * to callbacks. The only state kept besides the map is the last camera-move listener, which lets
 * setMapMoveListener replace it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class MapboxMapWrapper(
    val mapViewWrapper: MapboxMapViewWrapper,
    val map: MapboxMap
) : MapWrapper {
    /**
     * Last listener registered by setMapMoveListener, kept so the next call can remove it before
     * adding its replacement.
     */
    private var previous: MapboxMap.OnCameraMoveListener? = null

    /**
     * Wraps the map's camera position anew on every read instead of caching it.
     */
    override val cameraPosition: MapboxCameraPositionWrapper
        get() = MapboxCameraPositionWrapper(map.cameraPosition)

    override fun animateCamera(cameraUpdate: CameraUpdateWrapper) {
        // The update must be a MapboxCameraUpdateWrapper; any other CameraUpdateWrapper makes the
        // cast throw ClassCastException.
        map.animateCamera((cameraUpdate as MapboxCameraUpdateWrapper).cameraUpdate)
    }

    override fun animateCamera(cameraUpdate: CameraUpdateWrapper, duration: Int) {
        // Null callback: nothing is notified when the animation finishes or is cancelled.
        map.animateCamera(
            (cameraUpdate as MapboxCameraUpdateWrapper).cameraUpdate,
            duration,
            null
        )
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        map.setPadding(left, top, right, bottom)
    }

    override fun enableMyLocation() {
        map.locationComponent.setLocationComponentEnabled(true)
    }

    override fun setOnMapClickListener(onMapClickListener: (LatLngWrapper) -> Unit) {
        // addOnMapClickListener adds rather than replaces, so each call registers one more
        // listener.
        map.addOnMapClickListener { latLng: LatLng ->
            onMapClickListener(MapboxLatLngWrapper(latLng))
            // Returning false leaves the click unconsumed, so other map click listeners still
            // receive it.
            false
        }
    }

    override fun setOnPolygonClickListener(onPolygonClickListener: (PolygonKey) -> Unit) {
        map.setOnPolygonClickListener { polygon: Polygon -> onPolygonClickListener(MapboxPolygonKey(polygon)) }
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: (MarkerWrapper) -> Boolean) {
        map.setOnMarkerClickListener { marker: Marker -> onMarkerClickListener(MapboxMarkerWrapper(marker)) }
    }

    override fun setOnCameraIdleListener(onCameraIdleListener: () -> Unit) {
        map.addOnCameraIdleListener { onCameraIdleListener() }
    }

    override fun addPolyline(polylineOptionsWrapper: PolylineOptionsWrapper): MapboxPolylineWrapper {
        return MapboxPolylineWrapper(map.addPolyline((polylineOptionsWrapper as MapboxPolylineOptionsWrapper).polylineOptions))
    }

    override fun addMarker(markerOptionsWrapper: MarkerOptionsWrapper): MapboxMarkerWrapper {
        return MapboxMarkerWrapper(map.addMarker((markerOptionsWrapper as MapboxMarkerOptionsWrapper).markerOptions))
    }

    override fun addPolygon(polygonOptionsWrapper: PolygonOptionsWrapper): MapboxPolygonWrapper {
        val mapboxPolygonOptions = polygonOptionsWrapper as MapboxPolygonOptionsWrapper
        // The fill becomes a Mapbox polygon and the outlines become separate polylines, both held
        // in one wrapper.
        return MapboxPolygonWrapper(
            map.addPolygon(mapboxPolygonOptions.polygonOptions),
            map.addPolylines(mapboxPolygonOptions.polylineOptions)
        )
    }

    override fun setAllGesturesEnabled(enabled: Boolean) {
        map.uiSettings.setAllGesturesEnabled(enabled)
    }

    private fun LatLng.toCoordinates(): Coordinates {
        return Coordinates(latitude, longitude)
    }

    override fun setMapMoveListener(listener: (Coordinates) -> Unit) {
        // Removing the earlier listener first keeps at most one move listener from this wrapper
        // registered.
        previous?.let { map.removeOnCameraMoveListener(it) }

        MapboxMap.OnCameraMoveListener {
            // Read on each move event, so the callback gets the current camera target as
            // Coordinates.
            val position = map.cameraPosition

            listener(position.target.toCoordinates())
        }.also {
            map.addOnCameraMoveListener(it)
            previous = it
        }
    }

}
