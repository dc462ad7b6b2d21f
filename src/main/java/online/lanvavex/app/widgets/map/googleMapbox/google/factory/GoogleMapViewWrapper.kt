/*
 * Wraps a Google Maps MapView so it can be driven through the MapViewWrapper interface. The view
 * is created and attached to the container when the wrapper is built. The host forwards its
 * lifecycle calls to the matching methods, as MapView requires. getMapAsync configures the ready
 * GoogleMap and hands it to the caller as a GoogleMapWrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MapStyleOptions

import online.lanvavex.app.R
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper

class GoogleMapViewWrapper(
    private val activity: Activity,
    container: ViewGroup,
) : MapViewWrapper {

    /**
     * Built with the normal map type and added to the container right away, so the map view exists
     * as soon as the wrapper does.
     */
    private val mapView = MapView(
        activity, GoogleMapOptions().apply {
            mapType(GoogleMap.MAP_TYPE_NORMAL)
            compassEnabled(false)
        }
    ).apply {
        container.addView(this)
    }

    /**
     * The saved-state bundle from the host is passed through unchanged and may be null on first
     * creation.
     */
    override fun onCreate(bundle: Bundle?) {
        mapView.onCreate(bundle)
    }

    override fun getMapAsync(callback: (MapWrapper) -> Unit) {
        mapView.getMapAsync {
            // These settings run each time a map is delivered, so they override the compass option
            // given at construction.
            it.uiSettings.apply {
                isCompassEnabled = true
                isMapToolbarEnabled = false
                isMyLocationButtonEnabled = false
            }
            // The silver style is loaded from a raw resource only when the boolean resource is
            // true; otherwise the default style stays.
            if (activity.resources.getBoolean(R.bool.is_map_silver)) {
                it.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.mapsilver))
            }
            callback(
                GoogleMapWrapper(it)
            )
        }
    }

    override fun onStart() {
        mapView.onStart()
    }

    override fun onResume() {
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
    }

    override fun onStop() {
        mapView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
    }

    /**
     * Like any Android view, this is 0 until the view has been laid out.
     */
    override fun getWidth(): Int {
        return mapView.width
    }
}
