/*
 * Abstracts marker options so cluster code can set icons, copy options and read anchors.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import kotlin.Pair

interface MarkerOptionsWrapper {
    fun icon(iconWrapper: IconWrapper)
    fun copyFrom(markerOptionsWrapper: MarkerOptionsWrapper)
    fun iconAnchor(): Pair<Float, Float>
}
