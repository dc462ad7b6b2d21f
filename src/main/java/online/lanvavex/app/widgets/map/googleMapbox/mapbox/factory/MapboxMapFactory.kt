/*
 * Supplies Mapbox-backed implementations of the objects the backend-neutral MapFactory interface
 * creates, as one shared object. Each method either wraps a Mapbox value, such as a camera update
 * or icon, or constructs the matching Mapbox wrapper class. Other Mapbox wrappers later cast these
 * objects back, so objects made here must only be combined with other Mapbox wrappers. Some
 * interface parameters have no Mapbox counterpart here and are dropped, as noted on the methods.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxCustomClusterRenderer

object MapboxMapFactory : MapFactory {

    /**
     * Resolved on the first fromBitmap or fromResource call, using the application instance rather
     * than a caller's context, so it is not tied to any one screen.
     */
    private val iconFactory by lazy {
        IconFactory.getInstance(LanvaVexApplication.getInstance())
    }

    override val radarZoom: Double = 12.0

    override fun newMapViewWrapper(activity: Activity, container: ViewGroup): MapboxMapViewWrapper =
        MapboxMapViewWrapper(activity, container)

    /**
     * Only the icon, position, title and snippet reach the Mapbox options; zIndex and anchor are
     * accepted for the interface and ignored.
     */
    override fun newMarkerOptions(
        bitmapDescriptor: IconWrapper,
        latLng: LatLngWrapper,
        title: String?,
        snippet: String?,
        zIndex: Float?,
        anchor: Pair<Float, Float>?
    ): MapboxMarkerOptionsWrapper =
        MapboxMarkerOptionsWrapper(bitmapDescriptor, latLng, title, snippet)

    override fun newPolylineOptions(
        width: Float,
        color: Int,
        latLngs: List<LatLngWrapper>
    ): MapboxPolylineOptionsWrapper =
        MapboxPolylineOptionsWrapper(width, color, latLngs)

    /**
     * zIndex is ignored; holes are passed through along with the outer ring, colors and line
     * width.
     */
    override fun newPolygonOptions(fillColor: Int, coordinates: List<LatLngWrapper>, strokeColor: Int, lineWidth: Float, zIndex: Float?, holes: List<List<LatLngWrapper>>): MapboxPolygonOptionsWrapper =
        MapboxPolygonOptionsWrapper(fillColor, coordinates, strokeColor, lineWidth, holes)

    override fun newLatLngBounds(latLngs: List<LatLngWrapper>): MapboxLatLngBoundsWrapper =
        MapboxLatLngBoundsWrapper(latLngs)

    /**
     * The map must be a MapboxMapWrapper, since the plugin needs its underlying Mapbox map.
     */
    override fun newClusterManager(
        context: Context,
        mapWrapper: MapWrapper
    ): MapboxClusterManagerWrapper = MapboxClusterManagerWrapper(
        context,
        mapWrapper as MapboxMapWrapper
    )

    override fun newCarClusterItemWrapper(
        carData: CarData,
        markerOptionsWrapper: MarkerOptionsWrapper
    ): MapboxClusterItemWrapper = MapboxClusterItemWrapper(
        MapboxClusterItem(
            carData,
            markerOptionsWrapper
        )
    )

    /**
     * Relative step: the update changes the current zoom by one level, unlike newZoomToUpdate,
     * which sets an absolute level.
     */
    override fun newZoomInUpdate(): MapboxCameraUpdateWrapper = MapboxCameraUpdateWrapper(
        CameraUpdateFactory.zoomIn()
    )

    override fun newZoomOutUpdate(): MapboxCameraUpdateWrapper = MapboxCameraUpdateWrapper(
        CameraUpdateFactory.zoomOut()
    )

    /**
     * The bounds are built at this moment, so the update reflects only the coordinates given to
     * newLatLngBounds; padding is forwarded to Mapbox as a single value.
     */
    override fun newLatLngBoundsUpdate(
        latLngBounds: LatLngBoundsWrapper,
        padding: Int
    ): MapboxCameraUpdateWrapper = MapboxCameraUpdateWrapper(
        CameraUpdateFactory.newLatLngBounds(
            (latLngBounds as MapboxLatLngBoundsWrapper).build(),
            padding
        )
    )

    /**
     * Moves the camera to the point and sets the given zoom in one update.
     */
    override fun newLatLngZoomUpdate(latLngWrapper: LatLngWrapper, zoom: Double): MapboxCameraUpdateWrapper = MapboxCameraUpdateWrapper(
        CameraUpdateFactory.newLatLngZoom((latLngWrapper as MapboxLatLngWrapper).latLng, zoom)
    )

    override fun newZoomToUpdate(zoom: Double): MapboxCameraUpdateWrapper = MapboxCameraUpdateWrapper(
        CameraUpdateFactory.zoomTo(zoom)
    )

    override fun newLatLng(latitude: Double, longitude: Double): MapboxLatLngWrapper = MapboxLatLngWrapper(latitude, longitude)

    /**
     * Both icon methods go through the shared lazy IconFactory, so the application instance must
     * already exist.
     */
    override fun fromBitmap(bitmap: Bitmap): MapboxIconWrapper = MapboxIconWrapper(iconFactory.fromBitmap(bitmap))

    override fun fromResource(id: Int): MapboxIconWrapper = MapboxIconWrapper(iconFactory.fromResource(id))

    /**
     * Named arguments keep the renderer's parameters matched even though their order differs from
     * this method's parameters.
     */
    override fun newCustomClusterRenderer(
        context: Context,
        map: MapWrapper,
        clusterManager: ClusterManagerWrapper,
        clusterRendererWrapper: ClusterRendererWrapper
    ): MapboxCustomClusterRenderer = MapboxCustomClusterRenderer(
        context = context,
        map = map,
        clusterRendererWrapper = clusterRendererWrapper,
        clusterManager = clusterManager
    )
}
