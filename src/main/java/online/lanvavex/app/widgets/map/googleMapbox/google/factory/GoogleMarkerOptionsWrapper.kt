/*
 * Holds a Google MarkerOptions behind the MarkerOptionsWrapper interface. It can be built empty or
 * filled from the secondary constructor's arguments. copyFrom transfers appearance fields from
 * another Google wrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.MarkerOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

class GoogleMarkerOptionsWrapper(
    val markerOptions: MarkerOptions = MarkerOptions(),
) : MarkerOptionsWrapper {

    /**
     * Starts from an empty MarkerOptions; any nullable argument left null keeps the library
     * default.
     */
    constructor(
        icon: IconWrapper,
        position: LatLngWrapper,
        title: String? = null,
        snippet: String? = null,
        zIndex: Float? = null,
        anchor: Pair<Float, Float>? = null,
    ) : this() {
        icon(icon)
        // The position must be a GoogleLatLngWrapper, otherwise the cast throws.
        markerOptions.position((position as GoogleLatLngWrapper).latLng)
        if (title != null) {
            markerOptions.title(title)
        }
        if (snippet != null) {
            markerOptions.snippet(snippet)
        }
        if (zIndex != null) {
            markerOptions.zIndex(zIndex)
        }
        if (anchor != null) {
            // Anchor values are fractions of the icon size; for example, (0.5f, 1f) puts the
            // bottom centre of the icon on the position.
            markerOptions.anchor(anchor.first, anchor.second)
        }
    }

    override fun icon(iconWrapper: IconWrapper) {
        markerOptions.icon((iconWrapper as GoogleIconWrapper).bitmapDescriptor)
    }

    /**
     * Only icon, title, snippet and anchor are copied, so this marker keeps its own position and
     * zIndex.
     */
    override fun copyFrom(other: MarkerOptionsWrapper) {
        val other = other as GoogleMarkerOptionsWrapper
        markerOptions.icon(other.markerOptions.icon)
        markerOptions.title(other.markerOptions.title)
        markerOptions.snippet(other.markerOptions.snippet)
        markerOptions.anchor(other.markerOptions.anchorU, other.markerOptions.anchorV)
    }

    /**
     * Returns the anchor as (u, v), in the same order that anchor() takes them.
     */
    override fun iconAnchor(): Pair<Float, Float> {
        return markerOptions.anchorU to markerOptions.anchorV
    }
}
