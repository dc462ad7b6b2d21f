/*
 * Wraps a VTM MapView as an AbstractMapView that draws car markers, fuel-station markers, drive
 * and rent-end zone polygons, a walking route with a time label, a circle with a centre icon, and
 * the device location. onCreate builds the tile source and every lateinit layer, then calls
 * onMapReadyCallback, so draw and focus calls must come after it. Layers are added to map.layers()
 * in a fixed order, and the LocationCircle layer joins last, on the first drawCircle. Taps on
 * zones, markers and bare map reach the listener fields set through the setOn…Listener methods.
 * onResume and onPause start and stop the location updates that move the LocationLayer.
 */
package online.lanvavex.app.widgets.map.vtm

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.maps.android.ui.IconGenerator

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.MarkerGenerator
import online.lanvavex.app.R
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.widgets.map.AbstractMapView
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route
import online.lanvavex.app.widgets.map.vtm.marker.ClusterMarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.ItemizedLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem
import online.lanvavex.app.widgets.map.vtm.marker.MarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerSymbol

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.LinearRing
import org.locationtech.jts.geom.Polygon
import org.oscim.android.MapView
import org.oscim.android.cache.TileCache
import org.oscim.android.canvas.AndroidGraphics.drawableToBitmap
import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint
import org.oscim.core.MapPosition
import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.layers.GroupLayer
import org.oscim.layers.Layer
import org.oscim.layers.LocationLayer
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.tile.buildings.BuildingLayer
import org.oscim.layers.tile.vector.VectorTileLayer
import org.oscim.layers.tile.vector.labeling.LabelLayer
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.PolygonDrawable
import org.oscim.layers.vector.geometries.Style
import org.oscim.map.Map
import org.oscim.theme.VtmThemes
import org.oscim.tiling.source.OkHttpEngine
import org.oscim.tiling.source.oscimap4.OSciMap4TileSource

class OpenScienceMapView(
    context: Context,
    container: ViewGroup,
    private val onMapReadyCallback: () -> Unit
) : AbstractMapView(context) {

    /**
     * These listeners stay null until set and are always called with ?., so taps that arrive
     * before registration are dropped.
     */
    private var onZoneClickListener: ZoneClickListener? = null
    private var onMapClickListener: MapClickListener? = null

    private var onMarkerClickListener: MarkerClickListener? = null
    private val context: Context = context

    /**
     * Created at construction and attached to the container by the init block below, before
     * onCreate runs, so the map's view exists even while it has no layers.
     */
    private val mapView = MapView(context)

    /**
     * These lists record the drawables handed to each zone layer, so replaceLayer can remove them
     * again on the next draw.
     */
    private val drivePolygons = mutableListOf<PolygonDrawable>()
    private val rentEndPolygons = mutableListOf<PolygonDrawable>()

    init {
        container.addView(mapView)
    }

    private val map = mapView.map()


    /**
     * These layers are assigned only in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTileSource: OSciMap4TileSource
    private lateinit var mBaseLayer: VectorTileLayer

    private lateinit var carMarkerLayer: ItemizedLayer<CarMarkerItem>
    private lateinit var fuelStationMarkerLayer: ItemizedLayer<MarkerItem>

    private lateinit var zoneDriveLayer: ZoneVectorLayer
    private lateinit var zoneRentEndLayer: ZoneVectorLayer
    private lateinit var walkRoutePathLayer: PathLayer

    private lateinit var walkTimeLabelLayer: ItemizedLayer<MarkerItem>

    private lateinit var circleLayer: VectorLayer
    private lateinit var locationLayer: LocationLayer
    /**
     * Holds the current circle polygon so drawCircle can remove it before adding a new one.
     */
    private var circle: PolygonDrawable? = null
    private var locationCircle: LocationCircle? = null

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Move listener called from the touch listener installed by setGesturesEnabled; it stays null
     * until setMapMoveListener sets it.
     */
    private var listener: ((Coordinates) -> Unit)? = null

    /**
     * Registered in enableAvailableProviders and removed in onPause. Each fix moves the location
     * layer with its accuracy radius. The layer is only drawn after setMyLocationEnabled, because
     * onCreate leaves it disabled.
     */
    private val locationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            locationLayer.setPosition(location.latitude, location.longitude, location.accuracy)
            map.updateMap(false)
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

        override fun onProviderEnabled(provider: String) = Unit

        override fun onProviderDisabled(provider: String) = Unit
    }

    /**
     * JTS takes x as longitude and y as latitude, hence the swapped order. JTS accepts a ring only
     * if it is closed (first point equals last) and has at least four points; otherwise the
     * constructor throws.
     */
    private fun toLinearRing(ring: List<Coordinates>, geometryFactory: GeometryFactory): LinearRing {
        return LinearRing(
            geometryFactory
                .coordinateSequenceFactory
                .create(ring.map {
                    Coordinate(it.longitude, it.latitude)
                }.toTypedArray()),
            geometryFactory
        )
    }

    /**
     * Builds one JTS polygon per zone, with the zone's outer ring and its holes, and styles it by
     * zone.hasBonus. Each polygon is paired with its Zone so a tap on the layer reports that zone.
     */
    override fun drawRentEndZones(zones: List<Pair<Zone, List<List<Coordinates>>>>) {
        // This loop removes the current drawables first; replaceLayer then runs over the same list
        // again.
        rentEndPolygons.forEach {
            zoneRentEndLayer.remove(it)
        }
        replaceLayer(
            rentEndPolygons,
            zoneRentEndLayer,
            zones
                .filter { (zone, _) -> zone.coordinates.size >= 4 }
                .map { (zone, holes) ->
                    val geometryFactory = GeometryFactory()
                    LinearRing(
                        geometryFactory
                            .coordinateSequenceFactory
                            .create(zone.coordinates.map {
                                Coordinate(it.longitude, it.latitude)
                            }.toTypedArray()),
                        geometryFactory
                    ).let {
                        Polygon(
                            it,
                            holes.map { hole ->
                                toLinearRing(hole, geometryFactory)
                            }.toTypedArray(),
                            geometryFactory
                        )
                    }.let { polygon ->
                        PolygonDrawable(polygon, if (!zone.hasBonus) rentEndZoneStyle else bonusRentEndZoneStyle)
                    }.let { polygon -> zone to polygon }
                }
        )
    }

    /**
     * Maps the enum to VTM zoom levels. CURRENT returns the present level, so zoomCamera(CURRENT)
     * does not change the zoom and focusPoint(CURRENT) only pans.
     */
    private fun getZoomAmount(zoomLevel: ZoomLevel): Int {
        return when (zoomLevel) {
            ZoomLevel.WORLD -> 5
            ZoomLevel.CONTINENT -> 8
            ZoomLevel.CITY -> 12
            ZoomLevel.RADAR -> 13
            ZoomLevel.STREETS -> 15
            ZoomLevel.BUILDINGS -> 17
            ZoomLevel.CURRENT -> map.mapPosition.zoomLevel
        }
    }

    // CameraInfo carries the map scale rather than the zoom level. The setter passes it back to
    // the MapPosition constructor as a scale, so a round trip keeps the same view (for example,
    // scale 4096 is zoom level 12).
    override var cameraInfo: CameraInfo
        get() = map.mapPosition.let { CameraInfo(it.latitude, it.longitude, it.scale) }
        set(value) {
            map.mapPosition = MapPosition(value.lat, value.lng, value.zoom)
        }

    /**
     * Animates over ANIMATION_DURATION (400 ms) to the present centre at the given zoom level.
     */
    private fun zoom(zoomLevel: Int) {
        map.run {
            animator().animateTo(ANIMATION_DURATION, mapPosition.setZoomLevel(zoomLevel))
        }
    }

    /**
     * Zoom levels are powers of two in scale, so a step of 2 is a factor of 4. For example, zoomIn
     * at level 12 goes to 14, and zoomOut goes to 10.
     */
    private fun zoomDiff(zoomDiff: Int) {
        zoom(
            zoomLevel = map.mapPosition.zoomLevel + zoomDiff
        )
    }

    override fun zoomIn() {
        zoomDiff(2)
    }

    override fun zoomOut() {
        zoomDiff(-2)
    }

    internal fun Coordinates.toGeoPoint(): GeoPoint {
        return GeoPoint(latitude, longitude)
    }

    private fun List<Coordinates>.toGeoPoints(): List<GeoPoint> {
        return map { it.toGeoPoint() }
    }

    /**
     * Frames the bounding box of all points. focusArea passes 1.2f to extendMargin, while
     * focusCircle passes 0f.
     */
    override fun focusArea(coordinates: List<Coordinates>) {
        focusGeoPoints(coordinates.toGeoPoints(), 1.2f)
    }

    override fun focusCircle(perimeter: List<Coordinates>) {
        focusGeoPoints(perimeter.toGeoPoints(), 0f)
    }

    private fun focusGeoPoints(points: List<GeoPoint>, extend: Float) {
        map.run {
            animator().animateTo(ANIMATION_DURATION, BoundingBox(points).extendMargin(extend))
        }
    }

    /**
     * Both the initial focus and route focus go through focusArea, so they are framed the same
     * way.
     */
    override fun focusInitial(coordinates: List<Coordinates>) {
        focusArea(coordinates)
    }

    override fun focusRoute(coordinates: List<Coordinates>, padding: Int) {
        focusArea(coordinates)
    }

    /**
     * getMapPosition copies the current map state into the new position, so only the centre and
     * zoom change.
     */
    override fun focusPoint(coordinates: Coordinates, zoom: ZoomLevel) {
        map.run {
            animator().animateTo(ANIMATION_DURATION, MapPosition().also {
                getMapPosition(it)
                it.setPosition(coordinates.latitude, coordinates.longitude)
                it.setZoomLevel(getZoomAmount(zoom))
            })
        }
    }

    /**
     * This only makes the location layer visible. Location updates are requested in onResume
     * whether or not it is enabled.
     */
    override fun setMyLocationEnabled() {
        locationLayer.setEnabled(true)
    }

    override fun setOnMapClickListener(listener: MapClickListener) {
        this.onMapClickListener = listener
    }

    override fun setOnZoneClickListener(listener: ZoneClickListener) {
        this.onZoneClickListener = listener
    }

    override fun setOnCarMarkerClickListener(listener: MarkerClickListener) {
        this.onMarkerClickListener = listener
    }

    /**
     * An empty route returns at once, so the previous path and label stay on the map. Otherwise
     * the path is replaced and a white bubble showing walkTime is pinned by its bottom centre at
     * route.center.
     */
    override fun drawWalkRoute(walkRoute: Route) {
        if (walkRoute.routeCoordinates.isEmpty()) return

        walkRoutePathLayer.setPoints(walkRoute.routeCoordinates.toGeoPoints())
        // setPoints replaces the path, and the earlier route's walk-time label goes with it.
        walkTimeLabelLayer.removeAllItems()

        IconGenerator(context).apply {
            setStyle(IconGenerator.STYLE_WHITE)
        }.let { iconGenerator ->
            iconGenerator.makeIcon(walkRoute.walkTime)
        }.let { bitmap ->
            MarkerSymbol(
                drawableToBitmap(
                    BitmapDrawable(context.resources, bitmap)
                ),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER
            )
        }.let { markerSymbol ->
            MarkerItem(
                walkRoute.walkTime,
                "Walk time",
                walkRoute.center.toGeoPoint()
            ).also {
                it.marker = markerSymbol
            }
        }.let { markerItem ->
            walkTimeLabelLayer.addItem(markerItem)
        }
    }

    /**
     * Removes every drawable listed in oldLayerPolygons from the layer. Each new polygon is then
     * appended to that list and added to the layer keyed by its zone, which is how a tap finds the
     * Zone.
     */
    private fun replaceLayer(
        oldLayerPolygons: MutableList<PolygonDrawable>,
        layer: ZoneVectorLayer,
        newZones: List<Pair<Zone, PolygonDrawable>>
    ) {
        oldLayerPolygons.forEach {
            layer.remove(it)
        }
        newZones.forEach {
            val (zone, polygon) = it
            oldLayerPolygons.add(polygon)
            layer.addZone(polygon, zone)
        }
    }

    /**
     * Drive zones are outlines only: transparent fill and a 4-pixel stroke. Unlike rent-end zones,
     * they have no minimum point count.
     */
    override fun drawDriveZones(zones: List<Zone>) {
        val dashStyle = Style.builder()
            .strokeColor(ContextCompat.getColor(context, R.color.drive_zone_stroke))
            .fillColor(Color.TRANSPARENT)
            .strokeWidth(4f)
            .build()

        val newList = zones.map {
            it to PolygonDrawable(it.coordinates.toGeoPoints(), dashStyle)
        }

        replaceLayer(drivePolygons, zoneDriveLayer, newList)
    }

    override fun zoomCamera(zoom: ZoomLevel) {
        zoom(
            zoomLevel = getZoomAmount(zoom)
        )
    }

    override fun removeWalkRoute() {
        walkRoutePathLayer.clearPath()
        walkTimeLabelLayer.removeAllItems()
    }

    /**
     * Clears the layer, gives each item its own symbol from its bitmap (anchored at bottom
     * centre), and adds all items in one batch. The items passed in are modified in place.
     */
    private fun <T : MarkerItem> drawMarkers(markerLayer: ItemizedLayer<T>, markers: List<Pair<T, Bitmap>>) {
        markerLayer.removeAllItems()

        val markerItems: List<T> = markers.map { (carMarker, bitmap) ->
            carMarker.also { item ->
                item.marker = MarkerSymbol(
                    drawableToBitmap(BitmapDrawable(context.resources, bitmap)),
                    MarkerSymbol.HotspotPlace.BOTTOM_CENTER
                )
            }
        }
        markerLayer.addItems(markerItems)
    }

    /**
     * Only cars whose getTitle() is in carsToShow are drawn. The car whose id matches selectedCar
     * gets the selected bitmap, and a null selectedCar selects none. map.render() then redraws the
     * markers.
     */
    override fun drawCars(setCarData: SetCarData, selectedCar: CarData?) {
        setCarData.let { (cars, carsToShow) ->
            drawMarkers(carMarkerLayer, cars.filter { car ->
                carsToShow.contains(car.getTitle())
            }.map { car ->
                CarMarkerItem(
                    car,
                    car.model,
                    "",
                    GeoPoint(car.lat, car.lon)
                ) to MarkerGenerator.getMarkerBitmap(
                    context = context,
                    car = car,
                    scaleFactor = scale,
                    selected = car.id == selectedCar?.id,
                    mapZoom = null
                )
            })
        }
        map.render()
    }

    override fun drawFuelStationsMarkers(fuelStations: List<FuelStationData>) {
        // Zooms to STREETS (level 15) around the present centre before placing the markers.
        // onLoadingFuelStation fires afterwards, once the markers are added.
        zoomCamera(ZoomLevel.STREETS)
        drawMarkers(
            fuelStationMarkerLayer,
            fuelStations.map { fuelStation ->
                FuelStationMarkerItem(
                    fuelStation,
                    fuelStation.name,
                    "",
                    GeoPoint(fuelStation.lat, fuelStation.lon)
                ) to MarkerGenerator.getMarkerFuelStationBitmap(
                    context = context,
                    scaleFactor = context.resources.getInteger(R.integer.const_scale_fuel_image)
                )
            }
        )
        onMarkerClickListener?.onLoadingFuelStation()
    }

    override fun clearFuelStationMarkers() {
        fuelStationMarkerLayer.removeAllItems()
    }

    /**
     * The order matters: the base map and its building and label layers go first, then the tap
     * receiver, zones, location, walk route, labels, cars, fuel stations and circle. The ready
     * callback fires last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        /* Create a VectorTileLayer with a tile source. */
        mTileSource = (OSciMap4TileSource
            .builder()
            .httpFactory(OkHttpEngine.OkHttpFactory()) as OSciMap4TileSource.Builder<*>)
            .build()

        val cache = TileCache(context, null, "tile.db")
        // 1024 * (1 shl 10) is 1024 * 1024 = 1,048,576, which is passed to setCacheSize.
        cache.setCacheSize(1024 * (1 shl 10).toLong())
        mTileSource.setCache(cache)

        mBaseLayer = map.setBaseMap(mTileSource)

        // The building and label layers both read from the base vector layer, grouped as one
        // entry.
        map.layers().apply {
            add(GroupLayer(map).also {
                it.layers.apply {
                    add(BuildingLayer(map, mBaseLayer))
                    add(LabelLayer(map, mBaseLayer))
                }
            })
        }

        map.setTheme(VtmThemes.OSMARENDER)

        map.layers().apply {
            add(MapEventsReceiver(map))
        }

        // Both zone layers handle taps the same way: a single tap forwards the Zone and returns
        // true, consuming the tap, while a long press returns false.
        zoneDriveLayer = ZoneVectorLayer(map).also { zoneVectorLayer ->
            zoneVectorLayer.onGestureListener = object : ZoneVectorLayer.OnGestureListener {
                override fun onItemLongPress(data: Zone): Boolean {
                    return false
                }

                override fun onItemSingleTapUp(data: Zone): Boolean {
                    onZoneClickListener?.onZoneClick(data)
                    return true
                }
            }
            map.layers().add(zoneVectorLayer)
        }

        zoneRentEndLayer = ZoneVectorLayer(map).also { zoneVectorLayer ->
            zoneVectorLayer.onGestureListener = object : ZoneVectorLayer.OnGestureListener {
                override fun onItemLongPress(data: Zone): Boolean {
                    return false
                }

                override fun onItemSingleTapUp(data: Zone): Boolean {
                    onZoneClickListener?.onZoneClick(data)
                    return true
                }
            }
            map.layers().add(zoneVectorLayer)
        }

        // Starts disabled; setMyLocationEnabled turns it on.
        locationLayer = LocationLayer(map).also {
            it.locationRenderer.setShader("location_1_reverse")
            it.isEnabled = false

            map.layers().add(it)
        }

        walkRoutePathLayer = PathLayer(map, ContextCompat.getColor(context, R.color.colorPrimary), 4F).also {
            map.layers().add(it)
        }
        // The "--:--" bubble is the layer's default symbol, used only for items without their own.
        // drawWalkRoute always sets one.
        walkTimeLabelLayer = ItemizedLayer<MarkerItem>(
            map, MarkerSymbol(
                drawableToBitmap(
                    BitmapDrawable(
                        context.resources,
                        IconGenerator(context).makeIcon("--:--")
                    )
                ),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER
            )
        ).also {
            map.layers().add(it)
        }

        // Default symbol for car items; drawMarkers always replaces it with a per-car bitmap.
        val carMarkerSymbol = MarkerSymbol(
            drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.marker_normal)),
            MarkerSymbol.HotspotPlace.BOTTOM_CENTER
        )

        // The lambda picks the renderer from useClusters: the extended cluster renderer with white
        // and primary-colour cluster styling, or a plain MarkerRenderer with no clustering.
        carMarkerLayer = ClusterItemizedLayer(
            map,
            mutableListOf(),
            { markerLayer ->
                if (useClusters) {
                    ExtendedClusterMarkerRenderer(
                        markerLayer,
                        carMarkerSymbol,
                        ClusterMarkerRenderer.ClusterStyle(
                            Color.WHITE,
                            ContextCompat.getColor(context, R.color.colorPrimary)
                        )
                    )
                } else {
                    MarkerRenderer(
                        markerLayer,
                        carMarkerSymbol
                    )
                }
            },
            object : ClusterItemizedLayer.OnClusterItemGestureListener<CarMarkerItem> {
                override fun onClusterLongPress(index: Int, item: CarMarkerItem): Boolean {
                    return false
                }

                override fun onItemLongPress(index: Int, item: CarMarkerItem): Boolean {
                    return false
                }

                // Zooms three levels in over 550 ms, centred on the tapped item's car; for
                // example, from level 12 to 15.
                override fun onClusterSingleTap(index: Int, item: CarMarkerItem): Boolean {

                    map.run {
                        animator().animateTo(
                            550,
                            MapPosition().also {
                                getMapPosition(it)
                                it.setPosition(item.carData.lat, item.carData.lon)
                                it.setZoomLevel(mapPosition.zoomLevel + 3)
                            }
                        )
                    }
                    return true
                }

                // A tap on a single car forwards its CarData and consumes the tap.
                override fun onItemSingleTapUp(index: Int, item: CarMarkerItem): Boolean {
                    onMarkerClickListener?.onMarkerClick(item.carData)
                    return true
                }
            }
        ).also {
            map.layers().add(it)
        }

        fuelStationMarkerLayer = ItemizedLayer(
            map,
            mutableListOf(),
            MarkerSymbol(
                drawableToBitmap(
                    BitmapDrawable(
                        context.resources,
                        MarkerGenerator.getMarkerFuelStationBitmap(
                            context = context,
                            scaleFactor = context.resources.getInteger(R.integer.const_scale_fuel_image)
                        )
                    )
                ),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER
            ),
            object : ItemizedLayer.OnItemGestureListener<MarkerItem> {

                override fun onItemLongPress(index: Int, item: MarkerItem): Boolean {
                    return false
                }

                // The position starts from MapPosition() instead of the current state, so fields
                // other than centre and zoom take their defaults. Items that are not
                // FuelStationMarkerItem are still consumed, but nothing happens.
                override fun onItemSingleTapUp(index: Int, item: MarkerItem): Boolean {
                    if (item is FuelStationMarkerItem) {
                        map.run {
                            animator().animateTo(
                                550,
                                MapPosition().also {
                                    it.setPosition(item.fuelStationData.lat, item.fuelStationData.lon)
                                    it.setZoomLevel(15)
                                }
                            )
                        }

                        val data = item.fuelStationData
                        onMarkerClickListener?.onMarkerFuelStationClick(data)
                    }
                    return true
                }
            }
        ).also {
            map.layers().add(it)
        }

        circleLayer = VectorLayer(map).apply {
            map.layers().add(this)
        }

        // All layers exist at this point, so the callback can call draw and focus methods.
        onMapReadyCallback()
    }

    override fun onStart() {

    }

    /**
     * Resumes map rendering and registers the location listener again.
     */
    override fun onResume() {
        mapView.onResume()
        enableAvailableProviders()
    }

    /**
     * Stops location updates while the screen is paused; onResume requests them again.
     */
    override fun onPause() {
        mapView.onPause()
        locationManager.removeUpdates(locationListener)
    }

    override fun onStop() {

    }

    override fun onLowMemory() {

    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    /**
     * Removing the listener first keeps repeated onResume calls from registering it twice. Only
     * enabled GPS and network providers are used, with 0 ms and 0 m, so every fix is delivered.
     * The permission must already be granted, or requestLocationUpdates throws a
     * SecurityException.
     */
    @SuppressLint("MissingPermission")
    private fun enableAvailableProviders() {
        locationManager.removeUpdates(locationListener)
        val providers = locationManager.getProviders(true)
        val providerList = providers.filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
        providerList.forEach {
            locationManager.requestLocationUpdates(it, 0, 0f, locationListener)
        }
    }

    // Receives tap events on the map.
    inner class MapEventsReceiver(map: Map) : Layer(map), GestureListener {

        /**
         * Converts the tap's screen pixels to a geographic point through the viewport. A tap
         * returns true, consuming it; other gestures return false and pass on.
         */
        override fun onGesture(g: Gesture, e: MotionEvent): Boolean {
            if (g is Gesture.Tap) {

                val point = mMap.viewport().fromScreenPoint(e.x, e.y)

                onMapClickListener?.onMapClick(Coordinates(point.latitude, point.longitude))
                return true
            }
            return false
        }
    }

    /**
     * Replaces the previous circle polygon with a new one built from the perimeter points in the
     * given style. It then moves the centre icon to center and forces an update and render.
     */
    override fun drawCircle(
        center: Coordinates,
        perimeter: List<Coordinates>,
        fillColor: Int,
        strokeColor: Int,
        strokeWidth: Float,
        expressMode: Boolean
    ) {
        circle?.let {
            circleLayer.remove(it)
        }
        circle = Style.builder()
            .fillColor(fillColor)
            .strokeColor(strokeColor)
            .strokeWidth(strokeWidth)
            .build().let {
                PolygonDrawable(perimeter.toGeoPoints(), it)
            }

        circleLayer.add(circle)

        // The LocationCircle is created once, so its icon follows the expressMode of the first call
        // and later values are ignored.
        if (locationCircle == null) {
            locationCircle = LocationCircle(expressMode)
        }
        locationCircle!!.draw(center)

        map.apply {
            updateMap()
            render()
        }
    }

    /**
     * The touch listener returns true to consume touches when gestures are disabled, so the
     * MapView never sees them. Every touch event also reports the current centre to the move
     * listener, using the position from before the event is applied. Each call replaces the
     * previous touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setGesturesEnabled(gesturesEnabled: Boolean) {

        mapView.setOnTouchListener { _, _ ->
            listener?.let {
                map.mapPosition.apply {
                    it(Coordinates(latitude, longitude))
                }
            }
            !gesturesEnabled
        }
    }

    override fun setPadding(padding: Int) {

    }

    override fun setMapMoveListener(listener: (Coordinates) -> Unit) {
        this.listener = listener
    }

    /**
     * Uses VTM's own ItemizedLayer and MarkerSymbol, not the package classes of the same name,
     * with the icon centred on the point. Its layer is added when the object is built, so it draws
     * above circleLayer.
     */
    inner class LocationCircle(expressMode: Boolean) {

        private val layer = org.oscim.layers.marker.ItemizedLayer(
            map, org.oscim.layers.marker.MarkerSymbol(
                drawableToBitmap(
                    context.resources, if (expressMode) {
                        R.drawable.radar_location_pink
                    } else {
                        R.drawable.radar_location
                    }
                ),
                org.oscim.layers.marker.MarkerSymbol.HotspotPlace.CENTER
            )
        )

        init {
            map.layers().add(layer)
        }

        private var marker: MarkerInterface? = null

        /**
         * Removes the previous marker before adding the new one, so at most one centre icon is
         * shown.
         */
        fun draw(center: Coordinates) {

            marker?.let { layer.removeItem(it) }
            // No own symbol, so the layer's default symbol is drawn at the center
            marker = object : MarkerInterface {
                override fun getMarker(): org.oscim.layers.marker.MarkerSymbol? = null

                override fun getPoint(): GeoPoint = center.toGeoPoint()
            }

            layer.addItem(marker)
        }
    }

    companion object {
        /**
         * Duration in milliseconds for zoom and focus animations; the tap handlers use 550
         * directly.
         */
        private const val ANIMATION_DURATION: Long = 400
    }

    override fun drawPlaceMarkers(places: List<Place>) {

    }

    override fun setConfig(
        cities: List<MapPresenterKt.City>,
        global: Global,
        configRepository: ConfigRepository
    ) {

    }

    override fun setMyLocation(location: Location) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Returns true even before onCreate has created the layers.
     */
    override fun isMapReady(): Boolean {
        return true
    }

    /**
     * Built lazily on first use by drawRentEndZones, once the context's colours can be read. Both
     * rent-end styles use a 4-pixel stroke and fillAlpha 1f.
     */
    private val rentEndZoneStyle: Style by lazy {
        Style.builder()
            .strokeColor(ContextCompat.getColor(context, R.color.rent_end_zone_stroke))
            .fillColor(ContextCompat.getColor(context, R.color.rent_end_zone_fill))
            .strokeWidth(4f)
            .fillAlpha(1f)
            .build()
    }

    private val bonusRentEndZoneStyle: Style by lazy {
        Style.builder()
            .strokeColor(ContextCompat.getColor(context, R.color.rent_end_bonus_stroke))
            .fillColor(ContextCompat.getColor(context, R.color.rent_end_bonus_fill))
            .strokeWidth(4f)
            .fillAlpha(1f)
            .build()
    }
}

/**
 * Carries the station's data so the fuel tap handler can recover it after its is check.
 */
class FuelStationMarkerItem(val fuelStationData: FuelStationData, title: String, description: String, point: GeoPoint) :
    MarkerItem(title, description, point)
