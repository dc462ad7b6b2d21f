package online.lanvavex.app.widgets.map.googleMapbox.factory

import android.os.Bundle

/**
 * The map view of one engine, already in its container. The host forwards its lifecycle to it.
 */
interface MapViewWrapper {
    fun onCreate(bundle: Bundle?)

    /**
     * The callback gets the map once the engine has loaded it.
     */
    fun getMapAsync(callback: (MapWrapper) -> Unit)

    fun onStart()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onSaveInstanceState(outState: Bundle)

    fun onDestroy()

    fun onLowMemory()

    fun getWidth(): Int
}
