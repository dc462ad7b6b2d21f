/*
 * Keys a clicked Google polygon by its hash code, matching GooglePolygonWrapper's hashCode.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Polygon

import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey

class GooglePolygonKey(polygon: Polygon) : PolygonKey(polygon.hashCode())
