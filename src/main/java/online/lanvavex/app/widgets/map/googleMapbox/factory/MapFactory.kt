/*
 * Hides the two map engines behind one interface: callers build options, coordinates, icons,
 * bounds and camera updates through it, then hand them to the MapWrapper that the same factory's
 * map view delivered. Each engine returns its own wrapper classes and its engine-side code casts
 * them back, so wrappers from one factory cannot be mixed with another engine's map.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper

/**
 * Makes the map view and everything drawn on it for one map engine (Google or Mapbox).
 */
interface MapFactory {
    /**
     * The zoom level of the radar screen.
     */
    val radarZoom: Double

    fun newMapViewWrapper(activity: Activity, container: ViewGroup): MapViewWrapper

    /**
     * A null title, snippet, z-index or anchor keeps the engine's default.
     */
    fun newMarkerOptions(
        bitmapDescriptor: IconWrapper,
        latLng: LatLngWrapper,
        title: String? = null,
        snippet: String? = null,
        zIndex: Float? = null,
        anchor: Pair<Float, Float>? = null
    ): MarkerOptionsWrapper

    fun newPolylineOptions(width: Float, color: Int, latLngs: List<LatLngWrapper>): PolylineOptionsWrapper

    fun newPolygonOptions(
        fillColor: Int,
        coordinates: List<LatLngWrapper>,
        strokeColor: Int,
        lineWidth: Float,
        zIndex: Float? = null,
        holes: List<List<LatLngWrapper>> = emptyList()
    ): PolygonOptionsWrapper

    /**
     * The bounds enclose all the given points; newLatLngBoundsUpdate then fits them on screen with
     * the given padding.
     */
    fun newLatLngBounds(latLngs: List<LatLngWrapper>): LatLngBoundsWrapper

    fun newClusterManager(context: Context, mapWrapper: MapWrapper): ClusterManagerWrapper

    /**
     * Pairs a car with the marker options it will be drawn with, as an item for the cluster
     * manager made by newClusterManager.
     */
    fun newCarClusterItemWrapper(carData: CarData, markerOptionsWrapper: MarkerOptionsWrapper): ClusterItemWrapper

    fun newZoomInUpdate(): CameraUpdateWrapper

    fun newZoomOutUpdate(): CameraUpdateWrapper

    fun newLatLngBoundsUpdate(latLngBounds: LatLngBoundsWrapper, padding: Int): CameraUpdateWrapper

    fun newLatLngZoomUpdate(latLngWrapper: LatLngWrapper, zoom: Double): CameraUpdateWrapper

    fun newZoomToUpdate(zoom: Double): CameraUpdateWrapper

    fun newLatLng(latitude: Double, longitude: Double): LatLngWrapper

    fun fromBitmap(bitmap: Bitmap): IconWrapper

    fun fromResource(id: Int): IconWrapper

    /**
     * The map and cluster manager must come from this same factory; the Mapbox renderer casts both
     * to its own types.
     */
    fun newCustomClusterRenderer(
        context: Context,
        map: MapWrapper,
        clusterManager: ClusterManagerWrapper,
        clusterRendererWrapper: ClusterRendererWrapper
    ): CustomClusterRenderer
}
