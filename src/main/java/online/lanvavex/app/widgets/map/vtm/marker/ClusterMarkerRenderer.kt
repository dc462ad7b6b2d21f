package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.backend.CanvasAdapter
import org.oscim.backend.canvas.Paint
import org.oscim.layers.marker.MarkerLayer

/**
 * Marks a layer's markers as clustered: markers close on screen are shown as one symbol, a circle in the
 * style's background colour with their count in its foreground colour.
 */
open class ClusterMarkerRenderer(markerLayer: MarkerLayer, defaultSymbol: MarkerSymbol, private val style: ClusterStyle) :
    MarkerRenderer(markerLayer, defaultSymbol) {

    class ClusterStyle(val foregroundColor: Int, val backgroundColor: Int)

    fun clusterSymbol(count: Int): MarkerSymbol {
        val size = (SIZE_DP * CanvasAdapter.getScale()).toInt()
        val bitmap = CanvasAdapter.newBitmap(size, size, 0)
        val paint = CanvasAdapter.newPaint()
        CanvasAdapter.newCanvas().apply {
            setBitmap(bitmap)
            paint.setColor(style.backgroundColor)
            drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.setColor(style.foregroundColor)
            paint.setTextSize(size / 2.5f)
            paint.setTextAlign(Paint.Align.CENTER)
            drawText("$count", size / 2f, (size + paint.getFontHeight()) / 2 - paint.getFontDescent(), paint)
        }
        return MarkerSymbol(bitmap, MarkerSymbol.HotspotPlace.CENTER)
    }

    private companion object {
        const val SIZE_DP = 40
    }
}
