/*
 * Wraps Mapbox MarkerOptions behind MarkerOptionsWrapper, so a marker can be built from a wrapped
 * icon, a position and optional text, or can take its look from another wrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.MarkerOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

class MapboxMarkerOptionsWrapper(
    val markerOptions: MarkerOptions = MarkerOptions()
) : MarkerOptionsWrapper {

    /**
     * Always reports an anchor of (0, 0), whatever icon is set.
     */
    override fun iconAnchor(): Pair<Float, Float> = 0f to 0f

    override fun icon(iconWrapper: IconWrapper) {
        markerOptions.icon((iconWrapper as MapboxIconWrapper).icon)
    }

    constructor(
        icon: IconWrapper,
        position: LatLngWrapper,
        title: String? = null,
        snippet: String? = null
    ) : this() {
        icon(icon)
        markerOptions.position((position as MapboxLatLngWrapper).latLng)
        // A null title or snippet leaves that option unset.
        title?.let { markerOptions.title(it) }
        snippet?.let { markerOptions.snippet(it) }
    }

    override fun copyFrom(other: MarkerOptionsWrapper) {
        // Copies the icon, title and snippet but not the position, so this marker keeps its own
        // location; other must be a MapboxMarkerOptionsWrapper or the cast throws.
        markerOptions.icon((other as MapboxMarkerOptionsWrapper).markerOptions.icon)
        markerOptions.title(other.markerOptions.title)
        markerOptions.snippet(other.markerOptions.snippet)
    }
}
