/*
 * Adapts a GoogleMap to the MapWrapper interface by converting between the shared wrapper types
 * and Google Maps types. Arguments are cast to their Google implementations, so only wrappers from
 * this package can be passed in. Results such as markers, polygons and click targets are wrapped
 * again before they are returned.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class GoogleMapWrapper(
    val map: GoogleMap,
) : MapWrapper {

    override fun animateCamera(cameraUpdate: CameraUpdateWrapper) {
        // A CameraUpdateWrapper that is not a GoogleCameraUpdateWrapper throws ClassCastException
        // here.
        map.animateCamera((cameraUpdate as GoogleCameraUpdateWrapper).cameraUpdate)
    }

    override fun animateCamera(cameraUpdate: CameraUpdateWrapper, durationMs: Int) {
        // No completion callback is registered, so the animation's finish or cancel is not
        // reported.
        map.animateCamera((cameraUpdate as GoogleCameraUpdateWrapper).cameraUpdate, durationMs, null)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        map.setPadding(left, top, right, bottom)
    }

    override fun enableMyLocation() {
        map.isMyLocationEnabled = true
    }

    /**
     * A new wrapper is built from the map's current camera on every read, so it is a snapshot and
     * does not follow later moves.
     */
    override val cameraPosition: GoogleCameraPositionWrapper
        get() = GoogleCameraPositionWrapper(map.cameraPosition)

    /**
     * Setting a listener on GoogleMap replaces any earlier one, so only the latest listener
     * receives clicks.
     */
    override fun setOnMapClickListener(onMapClickListener: (LatLngWrapper) -> Unit) {
        map.setOnMapClickListener {
            onMapClickListener(GoogleLatLngWrapper(it))
        }
    }

    override fun setOnPolygonClickListener(onPolygonClickListener: (PolygonKey) -> Unit) {
        map.setOnPolygonClickListener {
            onPolygonClickListener(GooglePolygonKey(it))
        }
    }

    /**
     * Returning true consumes the click, which stops Google Maps from centring the camera and
     * opening the info window.
     */
    override fun setOnMarkerClickListener(onMarkerClickListener: (MarkerWrapper) -> Boolean) {
        map.setOnMarkerClickListener {
            onMarkerClickListener(GoogleMarkerWrapper(it))
        }
    }

    override fun setOnCameraIdleListener(onCameraIdleListener: () -> Unit) {
        map.setOnCameraIdleListener {
            onCameraIdleListener()
        }
    }

    override fun addPolyline(polylineOptionsWrapper: PolylineOptionsWrapper):
        GooglePolylineWrapper {
        return GooglePolylineWrapper(
            map.addPolyline((polylineOptionsWrapper as GooglePolylineOptionsWrapper).polylineOptions)
        )
    }

    /**
     * addMarker can return null, and the !! turns that case into a NullPointerException.
     */
    override fun addMarker(markerOptionsWrapper: MarkerOptionsWrapper): GoogleMarkerWrapper {
        return GoogleMarkerWrapper(
            map.addMarker((markerOptionsWrapper as GoogleMarkerOptionsWrapper).markerOptions)!!
        )
    }

    override fun addPolygon(polygonOptionsWrapper: PolygonOptionsWrapper): GooglePolygonWrapper {
        return GooglePolygonWrapper(
            map.addPolygon((polygonOptionsWrapper as GooglePolygonOptionsWrapper).polygonOptions)
                .apply {
                    // Polygons only report clicks when clickable, so this is needed for
                    // setOnPolygonClickListener to fire.
                    isClickable = true
                }
        )
    }

    override fun setAllGesturesEnabled(isEnabled: Boolean) {
        map.uiSettings.setAllGesturesEnabled(isEnabled)
    }

    /**
     * The camera target is read on each move event and passed to the listener as Coordinates.
     */
    override fun setMapMoveListener(listener: (Coordinates) -> Unit) {
        map.setOnCameraMoveListener {
            listener.invoke(map.cameraPosition.target.toCoordinates())
        }
    }

    private fun LatLng.toCoordinates() = Coordinates(latitude, longitude)
}
