/*
 * Holds a drawn Google polyline only so shared code can remove it later.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Polyline

import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineWrapper

class GooglePolylineWrapper(private val polyline: Polyline) : PolylineWrapper {
    override fun remove() = polyline.remove()
}
