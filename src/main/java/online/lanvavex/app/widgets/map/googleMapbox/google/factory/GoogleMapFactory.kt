/*
 * Supplies the Google Maps implementation of every MapFactory product: map views, marker, polyline
 * and polygon options, bounds, cluster managers and renderers, camera updates, coordinates and
 * icons. Each method wraps the matching Google object in a Google-specific wrapper class. Methods
 * that receive abstract wrappers cast them to their Google classes, so wrappers from any other
 * MapFactory cause a ClassCastException. Callers must therefore build every map object from this
 * one factory.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import kotlin.Pair

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleCustomClusterRenderer

object GoogleMapFactory : MapFactory {
    /**
     * Exposed as a Double because the interface uses Double zooms; the camera methods below
     * convert zooms to Float.
     */
    override val radarZoom: Double = 13.0

    override fun newMapViewWrapper(activity: Activity, container: ViewGroup): GoogleMapViewWrapper =
        GoogleMapViewWrapper(activity, container)

    override fun newMarkerOptions(
        bitmapDescriptor: IconWrapper,
        latLng: LatLngWrapper,
        title: String?,
        snippet: String?,
        zIndex: Float?,
        anchor: Pair<Float, Float>?
    ): GoogleMarkerOptionsWrapper = GoogleMarkerOptionsWrapper(
        bitmapDescriptor,
        latLng,
        title,
        snippet,
        zIndex,
        anchor
    )

    override fun newPolylineOptions(
        width: Float,
        color: Int,
        latLngs: List<LatLngWrapper>
    ): GooglePolylineOptionsWrapper =
        GooglePolylineOptionsWrapper(width, color, latLngs)

    override fun newPolygonOptions(
        fillColor: Int,
        coordinates: List<LatLngWrapper>,
        strokeColor: Int,
        lineWidth: Float,
        zIndex: Float?,
        holes: List<List<LatLngWrapper>>
    ): GooglePolygonOptionsWrapper =
        GooglePolygonOptionsWrapper(fillColor, coordinates, strokeColor, lineWidth, zIndex, holes)

    /**
     * Each point is cast to GoogleLatLngWrapper while building, so points must come from
     * newLatLng.
     */
    override fun newLatLngBounds(latLngs: List<LatLngWrapper>): GoogleLatLngBoundsWrapper =
        GoogleLatLngBoundsWrapper(latLngs)

    override fun newClusterManager(context: Context, mapWrapper: MapWrapper): GoogleClusterManagerWrapper =
        GoogleClusterManagerWrapper(context, mapWrapper as GoogleMapWrapper)

    /**
     * Wraps the car data and its marker options in a GoogleClusterItem, then in the wrapper that
     * GoogleClusterManagerWrapper.addItems unwraps.
     */
    override fun newCarClusterItemWrapper(
        carData: CarData,
        markerOptionsWrapper: MarkerOptionsWrapper
    ): GoogleClusterItemWrapper =
        GoogleClusterItemWrapper(GoogleClusterItem(carData, markerOptionsWrapper))

    /**
     * zoomIn and zoomOut change the current zoom by one level.
     */
    override fun newZoomInUpdate(): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(CameraUpdateFactory.zoomIn())

    override fun newZoomOutUpdate(): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(CameraUpdateFactory.zoomOut())

    /**
     * Padding is in pixels. The bounds are built right here, so an empty point list throws at this
     * call.
     */
    override fun newLatLngBoundsUpdate(
        latLngBounds: LatLngBoundsWrapper,
        padding: Int
    ): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(
            CameraUpdateFactory.newLatLngBounds(
                (latLngBounds as GoogleLatLngBoundsWrapper).build(),
                padding
            )
        )

    /**
     * zoom.toFloat() narrows the shared Double zoom to the Float the Google API takes; radarZoom
     * 13.0 becomes 13.0f.
     */
    override fun newLatLngZoomUpdate(latLngWrapper: LatLngWrapper, zoom: Double): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(
            CameraUpdateFactory.newLatLngZoom(
                (latLngWrapper as GoogleLatLngWrapper).latLng,
                zoom.toFloat()
            )
        )

    override fun newZoomToUpdate(zoom: Double): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(CameraUpdateFactory.zoomTo(zoom.toFloat()))

    override fun newLatLng(latitude: Double, longitude: Double): GoogleLatLngWrapper =
        GoogleLatLngWrapper(latitude, longitude)

    /**
     * Bitmaps from IconGenerator reach markers through here, as ClusterRendererWrapper does for
     * cluster icons.
     */
    override fun fromBitmap(bitmap: Bitmap): GoogleIconWrapper =
        GoogleIconWrapper(BitmapDescriptorFactory.fromBitmap(bitmap))

    override fun fromResource(id: Int): GoogleIconWrapper =
        GoogleIconWrapper(BitmapDescriptorFactory.fromResource(id))

    /**
     * Called from the ClusterRendererWrapper constructor, which passes itself while still being
     * built.
     */
    override fun newCustomClusterRenderer(
        context: Context,
        map: MapWrapper,
        clusterManager: ClusterManagerWrapper,
        clusterRendererWrapper: ClusterRendererWrapper
    ): GoogleCustomClusterRenderer {
        return GoogleCustomClusterRenderer(context, map, clusterManager, clusterRendererWrapper)
    }
}
