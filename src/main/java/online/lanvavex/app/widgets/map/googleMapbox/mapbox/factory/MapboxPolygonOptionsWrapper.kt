/*
 * Turns a wrapped outer ring and its hole rings into Mapbox polygon options for the fill, plus one
 * polyline option per ring for the outline. Each color is split so that its alpha is set as a
 * separate float on a fully opaque color.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.graphics.Color

import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.annotations.PolylineOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper

class MapboxPolygonOptionsWrapper(
    fillColor: Int,
    outerLatLngWrappers: List<LatLngWrapper>,
    strokeColor: Int,
    strokeWidth: Float,
    holes: List<List<LatLngWrapper>>,
) : PolygonOptionsWrapper {

    private val latLngs = outerLatLngWrappers.map { (it as MapboxLatLngWrapper).latLng }
    private val holeLatLngs = holes
        .map { it.map { (it as MapboxLatLngWrapper).latLng } }

    private data class ColorData(val alpha: Float, val color: Int)

    // Splits the color's alpha into a 0..1 float and returns the color itself fully opaque
    private fun getFixedColorData(color: Int): ColorData {
        /**
         * Example: 0x80FF0000 gives alpha 128/255 ≈ 0.50 and color 0xFFFF0000.
         */
        val fixedAlpha = Color.alpha(color).toFloat() / 255
        val fixedColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color))
        return ColorData(fixedAlpha, fixedColor)
    }

    val polygonOptions = PolygonOptions().apply {
        val (alpha, color) = getFixedColorData(fillColor)
        fillColor(color)
        alpha(alpha)
        addAll(latLngs)
        holeLatLngs.forEach { addHole(it) }
    }

    /**
     * Holes come first and the outer ring last, which gives holes.size + 1 polylines. Each is
     * drawn at half the stroke width, so 4f becomes 2f.
     */
    val polylineOptions = (holeLatLngs + listOf(latLngs)).map {
        val (alpha, color) = getFixedColorData(strokeColor)
        PolylineOptions().apply {
            color(color)
            alpha(alpha)
            width(strokeWidth/2)
            addAll(it)
        }
    }
}
