/*
 * Holds the backend-neutral cluster styling that a map-specific renderer, created through
 * mapFactory, calls back into while drawing. The flags fixed at construction decide three things:
 * whether clustering happens, which color is used, and whether clusters get a generated text icon.
 * That icon is built by an IconGenerator whose background is either the state_cluster drawable or
 * a ringed circle.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

import androidx.core.content.ContextCompat

import com.google.maps.android.ui.IconGenerator

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

import org.oscim.backend.canvas.Color

class ClusterRendererWrapper(
    private val isUseCustomColor: Boolean,
    private val isUseCustomIcons: Boolean,
    private val isCluster: Boolean,
    private val useAdvancedColor: Boolean,
    private val useDrawable: Boolean,
    context: Context,
    map: MapWrapper,
    clusterManager: ClusterManagerWrapper,
    private val mapFactory: MapFactory
) {

    /**
     * Only assigned by makeClusterBackground, so it stays uninitialized when useDrawable is true.
     */
    private lateinit var coloredCircleBackground: ShapeDrawable
    private val iconGenerator: IconGenerator
    private val density = context.resources.displayMetrics.density

    /**
     * Created during property initialization, when this object is still under construction and
     * iconGenerator has not been set; the init block that runs afterwards sets it.
     */
    val customClusterRenderer = mapFactory.newCustomClusterRenderer(
        context,
        map,
        clusterManager,
        this
    )

    init {
        val clusterBackgroundDrawable = if (useDrawable) ContextCompat.getDrawable(
            LanvaVexApplication.instance,
            R.drawable.state_cluster
        ) else makeClusterBackground()
        iconGenerator = IconGenerator(LanvaVexApplication.instance).apply {
            setContentView(makeSquareTextView(LanvaVexApplication.instance))
            setBackground(clusterBackgroundDrawable)
        }
    }

    private fun makeClusterBackground(): LayerDrawable {
        coloredCircleBackground = ShapeDrawable(OvalShape())
        val outline: ShapeDrawable = ShapeDrawable(OvalShape())

        outline.paint.color = Color.get(255, 151, 1)
        val background = LayerDrawable(arrayOf(outline, coloredCircleBackground))
        // Inset the inner circle so the outline shows as a ring around it
        val strokeWidth = (density * 3).toInt()
        // Layer index 1 is the colored circle. toInt truncates, so a density of 1.5 gives a 4 px
        // inset on each side.
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth)
        return background
    }

    fun onBeforeClusterRendered(text: String, markerOptions: MarkerOptionsWrapper) {
        // Without custom icons the options keep whatever icon the caller already set.
        if (!isUseCustomIcons) return
        // The isInitialized check covers the useDrawable case, where no colored circle exists.
        // Otherwise the circle is repainted white before every cluster icon is drawn.
        if (this::coloredCircleBackground.isInitialized)
            coloredCircleBackground.paint.color = android.graphics.Color.WHITE
        markerOptions.icon(mapFactory.fromBitmap(iconGenerator.makeIcon(text)))
    }

    fun shouldRenderAsCluster(result: Boolean): Boolean {
        // When isCluster is false nothing is ever clustered; otherwise the caller's decision
        // stands.
        return isCluster && result
    }

    fun getColor(defaultColor: Int): Int {
        // useAdvancedColor wins over isUseCustomColor. The passed-in value comes back only when
        // both are false.
        return when {
            useAdvancedColor -> ContextCompat.getColor(
                LanvaVexApplication.instance,
                R.color.advancedColor
            )
            isUseCustomColor -> ContextCompat.getColor(
                LanvaVexApplication.instance,
                R.color.colorPrimary
            )
            else -> defaultColor
        }
    }

    fun onBeforeClusterItemRendered(item: MarkerOptionsWrapper, markerOptions: MarkerOptionsWrapper) {
        markerOptions.copyFrom(item)
    }

}
