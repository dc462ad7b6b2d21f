/*
 * Keys a clicked Mapbox polygon by its hash code, matching MapboxPolygonWrapper's hashCode.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Polygon

import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey

class MapboxPolygonKey(polygon: Polygon) : PolygonKey(polygon.hashCode())
