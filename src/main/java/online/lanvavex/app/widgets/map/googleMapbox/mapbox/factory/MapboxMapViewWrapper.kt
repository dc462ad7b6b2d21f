/*
 * Embeds a Mapbox MapView in the given container and relays the host screen's lifecycle callbacks
 * to it. Construction initialises the Mapbox SDK with the configured key before the view exists.
 * getMapAsync then configures the map's UI, loads the configured style, activates the location
 * component and creates a circle manager. Only after the style has loaded does it hand a
 * MapboxMapWrapper to the caller.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper

class MapboxMapViewWrapper(activity: Activity, container: ViewGroup) : MapViewWrapper {

    private var circleManager: CircleManager? = null

    /**
     * Looked up lazily, but first read in the init block, so the injector must be ready when this
     * wrapper is constructed.
     */
    private val configRepository: ConfigRepository by lazy {
        Injector.getInstance().provideConfigComponent().configRepository
    }

    // Mapbox has to be initialised before the MapView is created
    init {
        Mapbox.getInstance(activity, configRepository.mapBoxKey)
    }

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this must stay
     * below the init block that sets up Mapbox.
     */
    private val mapView = MapView(activity).apply {
        container.addView(this)
    }

    /**
     * Reads the view's laid-out width, which is zero until the container has been measured.
     */
    override fun getWidth() = mapView.width

    override fun onCreate(bundle: Bundle?) {
        mapView.onCreate(bundle)
    }

    override fun getMapAsync(callback: (MapWrapper) -> Unit) {
        mapView.getMapAsync {
            it.uiSettings.apply {
                isCompassEnabled = false
                isLogoEnabled = false
                isRotateGesturesEnabled = false
                setDisableRotateWhenScaling(true)
            }
            it.setStyle(configRepository.mapBoxStyle) { style ->
                it.locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(LanvaVexApplication.getInstance(), style)
                    .build())
                circleManager = CircleManager(mapView, it, style)
                callback(MapboxMapWrapper(this, it))
            }
        }
    }

    override fun onStart() { mapView.onStart() }

    override fun onResume() { mapView.onResume() }

    override fun onPause() { mapView.onPause() }

    override fun onStop() { mapView.onStop() }

    override fun onSaveInstanceState(outState: Bundle) { mapView.onSaveInstanceState(outState) }

    override fun onDestroy() { mapView.onDestroy() }

    override fun onLowMemory() { mapView.onLowMemory() }
}
