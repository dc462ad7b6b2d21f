/*
 * Adapts a map, reached only through MapFactory and its wrapper types, to the AbstractMapView API.
 * It draws cars, city labels, drive and rent-end zones, walk routes, places, fuel stations and a
 * radar circle, and it moves the camera. Most draw calls only push data into BehaviorRelays. When
 * the map becomes ready, onCreate subscribes combinations of those relays with the camera zoom, so
 * markers and polygons are rebuilt or toggled whenever data or zoom changes. Any method that
 * touches `map` needs that asynchronous callback to have run first, and onDestroy disposes every
 * subscription. Top-level helpers pick the current city and split a zone's outline into closed
 * rings.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.LruCache
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.maps.android.ui.IconGenerator
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlin.UninitializedPropertyAccessException
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DebugMessages
import online.lanvavex.app.DevConfig
import online.lanvavex.app.MarkerGenerator
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.Utils
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenterKt.City
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.utils.dpToPx
import online.lanvavex.app.utils.getCurrentValue
import online.lanvavex.app.widgets.map.AbstractMapView
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineWrapper
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route

/**
 * `onMapReadyCallback` runs once the map, cluster manager and listeners are set up, just before
 * the reactive pipelines are subscribed. `setInitialPadding` adds a fixed 2dp left and 55dp top
 * padding at that point.
 */
class GoogleMapView(internal val activity: Activity,
                    container: ViewGroup,
                    private val onMapReadyCallback: () -> Unit,
                    internal val mapFactory: MapFactory,
                    private val setInitialPadding: Boolean)
    : AbstractMapView(activity) {

    /**
     * Built eagerly at construction; the lifecycle overrides below forward to it.
     */
    private val mapViewWrapper: MapViewWrapper = mapFactory.newMapViewWrapper(activity, container)
    /**
     * Reset by onCreate and set true only inside the map-ready callback, right before
     * onMapReadyCallback runs.
     */
    private var isMapReady = false
    /**
     * Assigned in the getMapAsync callback. Reading it earlier throws
     * UninitializedPropertyAccessException, which only setPadding catches.
     */
    lateinit var map: MapWrapper
    internal lateinit var carsClusterManager: ClusterManagerWrapper
    private var walkTimeMarker: MarkerWrapper? = null
    private var walkRoute: PolylineWrapper? = null
    private val placeMarkers: MutableList<MarkerWrapper> = mutableListOf()
    /**
     * Defaults to an empty list, so the combinations that use it can emit before any drive zones
     * are set.
     */
    private val driveZonesRelay = BehaviorRelay.createDefault<List<Zone>>(emptyList())
    /**
     * Each rent-end zone is paired with the rings drawn as holes inside its polygon.
     */
    private val rentEndZonesRelay = BehaviorRelay.createDefault<List<Pair<Zone, List<List<Coordinates>>>>>(
        emptyList())
    /**
     * Keyed by PolygonKey(polygon.hashCode()), the same kind of key the polygon click listener
     * looks up.
     */
    private var driveZones: Map<PolygonKey, ZoneData> = mapOf()
    private var rentEndZones: Map<PolygonKey, ZoneData> = mapOf()
    /**
     * The map view's own state is nested under this key in the activity bundle. onCreate reads it
     * and onSaveInstanceState writes it.
     */
    private val mapViewBundleKey = "MapViewBundleKey"
    /**
     * Heap limit in KiB.
     */
    private val maxMemory: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()
    /**
     * One eighth of the heap limit. For example, a 256 MiB heap gives 262144 KiB and a cache size
     * of 32768.
     */
    private val cacheSize: Int = maxMemory / 8
    /**
     * LruCache's default sizeOf counts each entry as 1, so cacheSize here caps the number of
     * cached icons, not bytes.
     */
    private val bitmapDescriptors = LruCache<String, IconWrapper>(cacheSize)
    /**
     * Marker to station; clearFuelStationMarkers removes these keys from the map.
     */
    internal var fuelStations: Map<MarkerWrapper, FuelStationData> = mapOf()
    internal var onCarClickListener: AbstractMapView.MarkerClickListener? = null
    /**
     * Holds every subscription made in the map-ready callback; disposed in onDestroy.
     */
    private val createDisposable = CompositeDisposable()
    /**
     * Holds (isRentCar, selected car, filtered cars). It has no default, so the car pipeline waits
     * for the first drawCars call.
     */
    private val filteredCars = BehaviorRelay.create<Triple<Boolean, CarData?, List<CarData>>>()
    /**
     * Fed only by the camera-idle listener. Until the camera first goes idle, every zoom-dependent
     * combination stays silent.
     */
    private val zoomLevel = BehaviorRelay.create<Double>()
    private val citiesRelay = BehaviorRelay.create<List<City>>()
    /**
     * Starts as an empty wrapper so city selection can proceed before any location is known.
     */
    private val locationRelay = BehaviorRelay.createDefault(NullableWrapper<Location>())
    internal var speedMarkers: Map<MarkerWrapper, Zone> = mapOf()
    internal var cityMarkers: Map<MarkerWrapper, City> = mapOf()
    /**
     * Read directly by switchCity; it must be filled by setConfig before a city switch.
     */
    private val configRepositoryRelay = BehaviorRelay.create<ConfigRepository>()
    private val globalRelay = BehaviorRelay.create<Global>()
    /**
     * Uses 8 until the first Global arrives. zoomTo zooms one level above this value.
     */
    private val zoomThreshold = globalRelay.map(::zoomThresholdOf).startWith(8)
    private val zoomParkingThreshold = globalRelay.map(::zoomParkingThresholdOf).startWith(8)
    /**
     * True once zoom reaches the threshold, meaning cars are shown instead of city labels. Cities
     * only act as a trigger. With threshold 8, zoom 7.9 gives false and 8.0 gives true.
     */
    private val carsNotCities = Observables.combineLatest(citiesRelay, zoomThreshold, zoomLevel) { _, threshold, zoom ->
        zoom >= threshold
    }
    /**
     * True while zoom is below the speed level (18 until Global arrives). Drive zone markers show
     * then, and speed labels take over from 18 up.
     */
    private val driveNotSpeed = Observables.combineLatest(driveZonesRelay,
                                                          globalRelay.map(::driveNotSpeedOf)
                                                                  .startWith(18),
                                                          zoomLevel) { _, speedLevel, zoom ->
        zoom < speedLevel
    }
    /**
     * True from the parking threshold up; this value decides whether rent-end zone markers are
     * shown.
     */
    private val driveNotParking = Observables.combineLatest(rentEndZonesRelay,
                                                            zoomParkingThreshold,
                                                            zoomLevel) { _, threshold, zoom ->
        zoom >= threshold
    }
    /**
     * A bare signal. Only its first emission matters, because onCreate takes firstElement of it.
     */
    private val focusInitial = BehaviorRelay.create<Unit>()
    /**
     * Colours are resolved lazily, on first use after the activity exists.
     */
    private val fillBonus by lazy { ContextCompat.getColor(activity, R.color.rent_end_bonus_fill) }
    private val fillZone by lazy { ContextCompat.getColor(activity, R.color.rent_end_zone_fill) }
    private val fillPaid by lazy { ContextCompat.getColor(activity, R.color.paid_rent_end_fill) }
    private val strokeBonus by lazy { ContextCompat.getColor(activity, R.color.rent_end_bonus_stroke) }
    private val strokeZone by lazy { ContextCompat.getColor(activity, R.color.rent_end_zone_stroke) }
    private val strokePaid by lazy { ContextCompat.getColor(activity, R.color.paid_rent_end_stroke) }
    /**
     * Each label view is inflated once, on first use, and then reused.
     */
    internal val cityCurrent by lazy { inflateLabel(R.layout.city_current) }
    internal val cityDebug by lazy { inflateLabel(R.layout.city_debug) }
    internal val cityOther by lazy { inflateLabel(R.layout.city_other) }
    internal val speedMode by lazy { inflateLabel(R.layout.speed_mode) }
    /**
     * The circle polygon and its radar marker; drawCircle removes the previous pair before drawing
     * the next one.
     */
    private var circle: Pair<PolygonWrapper, MarkerWrapper>? = null
    /**
     * Caches the load chain per relative URL. A failed load removes its entry so a later call
     * builds the chain again.
     */
    internal val zoneMarkers = mutableMapOf<String, Single<Bitmap>>()
    private val zoneMarkerDimen by lazy { activity.dpToPx(30) }
    /**
     * The world-covering polygon drawn when inverted map colours are enabled; it is replaced on
     * every drive-zone change.
     */
    private var whitePolygon: PolygonWrapper? = null

    /**
     * Fixed zoom values per level. RADAR comes from the factory, and CURRENT reads the live
     * camera, so it needs the map to be ready.
     */
    private fun getZoomAmount(level: ZoomLevel) = when (level) {
        ZoomLevel.WORLD -> 1.0
        ZoomLevel.CONTINENT -> 5.0
        ZoomLevel.CITY -> 10.0
        ZoomLevel.RADAR -> mapFactory.radarZoom
        ZoomLevel.STREETS -> 15.0
        ZoomLevel.BUILDINGS -> 20.0
        ZoomLevel.CURRENT -> map.cameraPosition.zoom
    }

    /**
     * Reads target and zoom from the live camera. Setting it animates there rather than jumping.
     */
    override var cameraInfo: CameraInfo
        get() {
            val cameraPosition = map.cameraPosition
            return CameraInfo(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom)
        }
        set(value) {
            with(value) {
                map.animateCamera(mapFactory.newLatLngZoomUpdate(mapFactory.newLatLng(lat, lng), zoom))
            }
        }

    /**
     * Also used by the cluster click listener, so tapping a cluster zooms in one step.
     */
    override fun zoomIn() {
        DebugMessages.addLine("GoogleMapView.zoomIn")
        map.animateCamera(mapFactory.newZoomInUpdate())
    }

    override fun zoomOut() {
        DebugMessages.addLine("GoogleMapView.zoomOut")
        map.animateCamera(mapFactory.newZoomOutUpdate())
    }

    override fun focusArea(coordinates: List<Coordinates>) =
            focusLatLngs(coordinates.map(::toLatLng))

    /**
     * The coordinates are ignored. It only signals onCreate's one-shot focus, which picks a city
     * to zoom to instead.
     */
    override fun focusInitial(coordinates: List<Coordinates>) = focusInitial.accept(Unit)

    override fun focusRoute(coordinates: List<Coordinates>, topPadding: Int) =
            focusLatLngs(coordinates.map(::toLatLng).toMutableList(), topPadding)

    /**
     * Before the map is ready, the exception is caught and this padding is dropped, not kept for
     * later.
     */
    override fun setPadding(topPadding: Int) {
        try {
            map.setPadding(0, topPadding, 0, 0)
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * The edge padding is a share of the view width. At width 1080 it is 129 px without a top
     * padding (0.12) and 237 px with one (0.22).
     */
    private fun focusLatLngs(wrappedCoordinates: List<LatLngWrapper>, topPadding: Int? = null) {
        DebugMessages.addLine("GoogleMapView.focusLatLngs")
        // Padding is a share of the map width, larger when a header padding is applied
        val padding = if (topPadding != null) {
            0.22
        } else 0.12
        // Padding is set before the bounds update so the bounds fit into the area below the top
        // padding.
        if (topPadding != null) setPadding(topPadding)
        focusLatLngsPadding(wrappedCoordinates, (mapViewWrapper.getWidth() * padding).toInt())
    }

    /**
     * Uses a fixed 10 px edge padding, so the circle nearly fills the view.
     */
    override fun focusCircle(perimeter: List<Coordinates>) =
            focusLatLngsPadding(toLatLngs(perimeter), 10)

    private fun focusLatLngsPadding(wrappedCoordinates: List<LatLngWrapper>, padding: Int) =
            map.animateCamera(mapFactory.newLatLngBoundsUpdate(mapFactory.newLatLngBounds(wrappedCoordinates), padding))

    internal fun toLatLng(coordinates: Coordinates) = mapFactory
            .newLatLng(coordinates.latitude, coordinates.longitude)

    private fun toLatLngs(coordinates: List<Coordinates>) = coordinates.map(::toLatLng)

    private fun getLatLng(car: CarData) = mapFactory.newLatLng(car.lat, car.lon)

    /**
     * The zoom comes from getZoomAmount, so a level of CURRENT keeps the present zoom and only
     * recenters the camera.
     */
    override fun focusPoint(coordinates: Coordinates, level: ZoomLevel) {
        val cameraUpdate = mapFactory.newLatLngZoomUpdate(toLatLng(coordinates), getZoomAmount(level))
        DebugMessages.addLine("GoogleMapView.focusPoint")
        map.animateCamera(cameraUpdate)
    }

    override fun setMyLocationEnabled() {
        map.enableMyLocation()
    }

    /**
     * Feeds the city pipelines in onCreate: nearest-city fallback and a city switch based on
     * location.
     */
    override fun setMyLocation(location: Location) = locationRelay.accept(NullableWrapper(location))

    override fun setOnMapClickListener(listener: AbstractMapView.MapClickListener) =
            map.setOnMapClickListener { listener.onMapClick(Coordinates(it.latitude, it.longitude)) }

    /**
     * Rent-end zones are checked first, so a key present in both maps resolves to the rent-end
     * zone. Clicks on polygons in neither map are ignored.
     */
    override fun setOnZoneClickListener(listener: AbstractMapView.ZoneClickListener) {
        map.setOnPolygonClickListener {
            val zone = rentEndZones[it] ?: driveZones[it]
            zone?.let { listener.onZoneClick(it.zone) }
        }
    }

    override fun setOnCarMarkerClickListener(listener: AbstractMapView.MarkerClickListener) {
        onCarClickListener = listener
    }

    /**
     * An empty route returns early and leaves the previous route on the map. Otherwise the old
     * line and label are removed before the new ones are drawn.
     */
    override fun drawWalkRoute(walkRoute: Route) {
        if (walkRoute.routeCoordinates.isEmpty()) return
        this.walkRoute?.remove()
        this.walkTimeMarker?.remove()
        val lineWidth = Utils.pixelsFromDp(activity, 3f).toFloat()
        val color = ContextCompat.getColor(activity, R.color.color_route)
        val polylineOptions =
                mapFactory.newPolylineOptions(lineWidth,
                                              color,
                                              walkRoute.routeCoordinates.map(::toLatLng))
        this.walkRoute = map.addPolyline(polylineOptions)
        val point = toLatLng(walkRoute.center)
        val iconFactory = IconGenerator(activity)
        iconFactory.setStyle(IconGenerator.STYLE_WHITE)
        // The label bitmap shows the walk time followed by a space, drawn in the generator's white
        // style.
        val walkTimeBitmap = iconFactory.makeIcon("${walkRoute.walkTime} ")
        val walkTimeIcon = mapFactory.fromBitmap(walkTimeBitmap)

        val walkTimeOptions = mapFactory.newMarkerOptions(walkTimeIcon, point)
        this.walkTimeMarker = map.addMarker(walkTimeOptions)
    }

    /**
     * Replaces all place markers on each call. Location and Unknown share the generic place icon.
     */
    override fun drawPlaceMarkers(places: List<Place>) {
        placeMarkers.forEach { it.remove() }
        placeMarkers.clear()
        places.forEach {
            val res = when (it.mType) {
                Place.PlaceType.Parking -> R.drawable.marker_parking
                Place.PlaceType.Refueling -> R.drawable.marker_refueling
                Place.PlaceType.Hotel -> R.drawable.marker_hotel
                Place.PlaceType.Attraction -> R.drawable.marker_sight
                Place.PlaceType.Location, Place.PlaceType.Unknown -> R.drawable.marker_place
            }
            val options = mapFactory.newMarkerOptions(mapFactory.fromResource(res),
                                                      mapFactory.newLatLng(it.mLat, it.mLon),
                                                      it.mName,
                                                      it.mDescription,
                                                      -1f)
            placeMarkers.add(map.addMarker(options))
        }
    }

    /**
     * Only publishes the zones; the map-ready pipelines rebuild the polygons and toggle their
     * markers.
     */
    override fun drawDriveZones(zones: List<Zone>) = driveZonesRelay.accept(zones)

    override fun drawRentEndZones(zones: List<Pair<Zone, List<List<Coordinates>>>>) =
            rentEndZonesRelay.accept(zones)

    /**
     * Keeps the camera target and changes only the zoom.
     */
    override fun zoomCamera(level: ZoomLevel) {
        val cameraUpdate = mapFactory.newZoomToUpdate(getZoomAmount(level))
        DebugMessages.addLine("GoogleMapView.zoomCamera")
        map.animateCamera(cameraUpdate)
    }

    /**
     * The references are kept; the next drawWalkRoute removes them again before drawing.
     */
    override fun removeWalkRoute() {
        walkRoute?.remove()
        walkTimeMarker?.remove()
    }

    /**
     * A null car list is ignored, so the last published set stays. Cars are kept only if their
     * title is in the filter: with filter [A] and titles A, B, only A is published.
     */
    override fun drawCars(data: AbstractMapView.SetCarData, selected: CarData?) {
        val (cars, carsFilter, isRentCar) = data
        cars?.let {
            filteredCars.accept(Triple(isRentCar, selected, cars.filter { carsFilter.contains(it.getTitle()) }))
        }
    }

    /**
     * Zooms to city level, then adds one marker per station with the single cached fuel icon, and
     * tells the car listener that stations have loaded.
     */
    override fun drawFuelStationsMarkers(fuelStations: List<FuelStationData>) {
        DebugMessages.addLine("GoogleMapView.drawFuelStationMarkers")
        zoomCamera(ZoomLevel.CITY)
        this.fuelStations = fuelStations.associate {
            val options = mapFactory.newMarkerOptions(getMarkerBitmapDescriptorFuelStation(),
                                                      mapFactory.newLatLng(it.lat, it.lon),
                                                      null,
                                                      null,
                                                      0f)
            map.addMarker(options) to it
        }
        onCarClickListener?.onLoadingFuelStation()
    }

    override fun clearFuelStationMarkers() {
        fuelStations.keys.forEach { it.remove() }
        fuelStations = mapOf()
    }

    /**
     * Everything that needs the map is deferred to the getMapAsync callback. Only lifecycle
     * restoration happens right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isMapReady = false
        // Restores only the nested map bundle written by onSaveInstanceState.
        mapViewWrapper.onCreate(savedInstanceState?.getBundle(mapViewBundleKey))
        mapViewWrapper.getMapAsync {
            map = it
            if (setInitialPadding) {
                map.setPadding(activity.dpToPx(2), activity.dpToPx(55), 0, 0)
            }
            carsClusterManager = mapFactory.newClusterManager(activity, map)
            val cityRelay = BehaviorRelay.create<City>()
            // Emits the stored preference, read once at this moment, and then the id of every city
            // pushed into cityRelay.
            val selectedCityIdRelay = Observable.just(Preferences.city)
                    .concatWith(cityRelay.map { city -> city.id })
            map.setOnMarkerClickListener(MarkerClickHandler(this, cityRelay))
            // Returning true marks the click as handled.
            carsClusterManager.setOnClusterItemClickListener { car ->
                onCarClickListener?.onMarkerClick(car.carData)
                true
            }
            // The only source of zoomLevel, so zoom-dependent drawing refreshes when the camera
            // settles, not during movement.
            map.setOnCameraIdleListener { zoomLevel.accept(map.cameraPosition.zoom) }
            val useCustomCluster = activity.resources.getBoolean(R.bool.use_custom_cluster)
            val isClusterIcon = activity.resources.getBoolean(R.bool.is_cluster_icon)
            val clustersUseAdvancedColor = activity.resources.getBoolean(R.bool.clustersUseAdvancedColor)
            val clustersUseDrawable = activity.resources.getBoolean(R.bool.clustersUseDrawable)

            // The resource flags, the cluster manager and the factory are all passed to the
            // renderer that draws the car clusters.
            carsClusterManager.setRenderer(ClusterRendererWrapper(useCustomCluster,
                                                                  isClusterIcon,
                                                                  useClusters,
                                                                  clustersUseAdvancedColor,
                                                                  clustersUseDrawable,
                                                                  activity,
                                                                  map,
                                                                  carsClusterManager,
                                                                  mapFactory))
            carsClusterManager.setOnClusterClickListener {
                zoomIn()
                true
            }
            // Set before the pipelines below are subscribed. This is fine because the
            // BehaviorRelays replay their latest value, so data pushed in the callback still
            // arrives.
            isMapReady = true
            onMapReadyCallback()

            // A city id. getCurrentCity falls back to it when there is no selected city and no
            // location.
            val defaultCity = activity.getString(R.string.defaultCity)
            // Focuses only once: on the first focusInitial signal, then on the first combination
            // of a non-empty city list, location and selected city id. locationRelay starts with
            // an empty wrapper, so the choice may fall back to the selected or default city.
            val focusSingle = focusInitial.firstElement()
                    .flatMapSingleElement {
                        Observables.combineLatest(citiesRelay, locationRelay, selectedCityIdRelay)
                                .filter { (cities, _, _) -> cities.isNotEmpty() }
                                .firstOrError()
                    }

            // Zooms once to whichever city getCurrentCity picks: the selected one, else the
            // nearest, else the default.
            focusSingle.subscribe { (cities, location, selectedCityId) ->
                zoomTo(getCurrentCity(defaultCity, cities, location, selectedCityId))
            }.addTo(createDisposable)

            // Below the threshold the car list is replaced by an empty one, while the rent flag
            // and selected car are kept, so the updater clears the cars instead of skipping.
            Observables.combineLatest(carsNotCities, filteredCars) { showCars, cars -> showCars to cars }
                    .subscribe { (showCars, cars) ->
                        GoogleMapViewCarsUpdater(this)(if (showCars) cars else cars.copy(third = emptyList()))
                    }
                    .addTo(createDisposable)

            // The mirror of the car pipeline: at or above the threshold the city list is emptied,
            // so city labels only show when zoomed out.
            Observables.combineLatest(carsNotCities,
                                      citiesRelay,
                                      locationRelay,
                                      selectedCityIdRelay) { showCars, cities, location, selectedCityId ->
                showCars to Triple(cities, location, selectedCityId)
            }
                    .subscribe { (showCars, cityData) ->
                        CityMarkersUpdater(this, defaultCity)(if (showCars) cityData.copy(first = emptyList()) else cityData)
                    }
                    .addTo(createDisposable)

            // Runs once, on the first non-empty city list after a config has arrived. It publishes
            // the current city, whose id then also flows out of selectedCityIdRelay.
            Observables.combineLatest(citiesRelay,
                                      locationRelay,
                                      selectedCityIdRelay,
                                      configRepositoryRelay) { cities, location, selectedCityId, _ ->
                Triple(cities, location, selectedCityId)
            }
                    .filter { (cities, _, _) -> cities.isNotEmpty() }
                    .firstOrError()
                    .subscribe { (cities, location, selectedCityId) ->
                        cityRelay.accept(getCurrentCity(defaultCity, cities, location, selectedCityId))
                    }
                    .addTo(createDisposable)

            // Once a location is known, the city it lies in may take over from the selected one.
            Observables.combineLatest(citiesRelay, locationRelay, selectedCityIdRelay, configRepositoryRelay, ::SwitchCityData)
                    .filter(HasLocationFilter::invoke)
                    .firstElement()
                    .subscribe(SwitchCityHandler(cityRelay, this, defaultCity)::invoke)
                    .addTo(createDisposable)

            // Re-runs on zoom changes and on every new zone list, showing or hiding each drive
            // zone's marker.
            Observables.combineLatest(driveNotSpeed, driveZonesRelay) { showDrive, _ -> showDrive }
                    .subscribe { showDrive ->
                        driveZones.values.forEach { zone -> zone.showMarker(showDrive) }
                    }.addTo(createDisposable)

            // Speed labels take the place of the drive zone markers from the speed level up.
            Observables.combineLatest(driveNotSpeed, driveZonesRelay) { showDrive, zones ->
                !showDrive to zones.filter { it.speedMode == "Normal" || it.speedMode == "Eco" }
            }
                    .subscribe(SpeedMarkersUpdater(this)::invoke)
                    .addTo(createDisposable)

            // Rebuilds only when the list differs by equals. The old polygons and markers are
            // removed first. Only each zone's first ring is drawn, and zones without coordinates
            // are dropped by mapNotNull.
            driveZonesRelay.distinctUntilChanged()
                    .subscribe { items ->
                        driveZones.values.forEach { zone -> zone.remove() }
                        driveZones = items.mapNotNull { zone ->
                            zone.polygonCoordinates.separate.firstOrNull()?.let { outline ->
                                val polygon = map.addPolygon(mapFactory.newPolygonOptions(
                                    strokeColor = strokeZone,
                                    coordinates = toLatLngs(outline.toList()),
                                    fillColor = fillZone,
                                    lineWidth = 2f
                                ))
                                // The key comes from the wrapper's hash, so the polygon click
                                // listener can find this ZoneData again.
                                PolygonKey(polygon.hashCode()) to ZoneData(polygon, zone)
                            }
                        }.toMap()
                    }
                    .addTo(createDisposable)

            // Re-runs on zoom changes and on every new rent-end list, showing or hiding each
            // zone's marker.
            Observables.combineLatest(rentEndZonesRelay, driveNotParking) { _, showParking -> showParking }
                    .subscribe { showParking ->
                        rentEndZones.values.forEach { zone -> zone.showMarker(showParking) }
                    }.addTo(createDisposable)

            // Same rebuild rule as the drive zones: old zones are removed first. Each zone is drawn
            // with the forbidden zones still inside it as holes, in the bonus colours if it has a
            // bonus.
            rentEndZonesRelay.distinctUntilChanged()
                    .subscribe { items ->
                        rentEndZones.values.forEach { zone -> zone.remove() }
                        // With associate, if two polygons give the same key, the later entry wins.
                        rentEndZones = items.associate { (zone, holes) ->
                            val polygon = map.addPolygon(mapFactory.newPolygonOptions(
                                strokeColor = if (zone.hasBonus) strokeBonus else strokeZone,
                                coordinates = toLatLngs(zone.coordinates),
                                fillColor = if (zone.hasBonus) fillBonus else fillZone,
                                lineWidth = 2f,
                                holes = holes.map(::toLatLngs)
                            ))
                            PolygonKey(polygon.hashCode()) to ZoneData(polygon, zone)
                        }
                    }
                    .addTo(createDisposable)

            // In inverted mode a white polygon covers the whole world. It is drawn only while some
            // drive zone has exactly two rings.
            if (activity.resources.getBoolean(R.bool.invertedMapColors)) {
                // Corners of a polygon covering the whole world
                val worldCorners = listOf(89.99 to -179.99,
                                          89.99 to 0.0,
                                          89.99 to 179.99,
                                          0.0 to 179.99,
                                          -89.99 to 179.99,
                                          -89.99 to 0.0,
                                          -89.99 to -179.99,
                                          0.0 to -179.99)
                // Each distinct zone list removes the previous white polygon before deciding
                // whether to draw it again.
                driveZonesRelay.distinctUntilChanged()
                        .subscribe { zones ->
                            whitePolygon?.remove()
                            whitePolygon = null
                            if (zones.any { zone -> zone.polygonCoordinates.separate.size == 2 }) {
                                whitePolygon = map.addPolygon(mapFactory.newPolygonOptions(
                                    strokeColor = Color.WHITE,
                                    coordinates = worldCorners.map { corner ->
                                        mapFactory.newLatLng(corner.first, corner.second)
                                    },
                                    fillColor = Color.WHITE,
                                    lineWidth = 5f
                                ))
                            }
                        }
                        .addTo(createDisposable)
            }
        }
    }

    /**
     * The zoom is the threshold's current value plus 1, which is 9 with the default 8. That lands
     * the camera in the range where carsNotCities is true and cars show.
     */
    internal fun zoomTo(city: City) {
        DebugMessages.addLine("GoogleMapView.City.zoomTo")
        map.animateCamera(mapFactory.newLatLngZoomUpdate(mapFactory
                                                                 .newLatLng(city.latLng.latitude, city.latLng.longitude),
                                                         (zoomThreshold.getCurrentValue() + 1).toDouble()))
    }

    /**
     * Takes one of three paths. A city with no deeplink or with this app's scheme is selected
     * here: with the same base URL it just zooms, otherwise the app restarts against the city's
     * URL. Any other deeplink opens that app, or the download page when nothing can handle it.
     */
    internal fun switchCity(
            cityRelay: BehaviorRelay<City>,
            city: City
    ) {
        // The text "car" is appended to the city's deeplink before parsing.
        val deepLinkUri = city.deeplink?.let { Uri.parse("${it}car") }
        // Throws if setConfig has not been called yet.
        val configRepository = configRepositoryRelay.value!!

        if (deepLinkUri == null || deepLinkUri.scheme == activity.getString(R.string.deep_link_scheme)) {
            Preferences.city = city.id
            if (configRepository.baseUrl == city.url) {
                zoomTo(city)
                cityRelay.accept(city)
            } else {
                // Switching backend: the city URL becomes the tech base URL, the config component
                // is dropped, and the task is restarted from LoadingActivity.
                val injector = Injector.getInstance()
                val userSettingsRepository = injector.provideApplicationComponent().userSettingsRepository
                DevConfig.baseUrl = city.url
                userSettingsRepository.setIsTechModeEnabled(true)
                userSettingsRepository.techBaseUrl = DevConfig.baseUrl
                injector.destroyConfigComponent()
                activity.startActivity(LoadingActivity.newIntent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
                activity.finish()
            }
        } else {
            // resolveActivity returns null when no installed activity handles the link, and then
            // the download URL is opened instead.
            val deepLinkIntent = Intent(Intent.ACTION_VIEW, deepLinkUri).takeIf {
                it.resolveActivity(activity.packageManager) != null
            } ?: Intent(Intent.ACTION_VIEW, Uri.parse(city.download))

            activity.startActivity(deepLinkIntent)
        }
    }

    /**
     * Reuses the nested bundle if present, else creates it. onCreate reads the same key back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        var mapViewBundle = outState.getBundle(mapViewBundleKey)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(mapViewBundleKey, mapViewBundle)
        }
        mapViewWrapper.onSaveInstanceState(mapViewBundle)
    }

    override fun onResume() {
        mapViewWrapper.onResume()
    }

    override fun onStart() {
        mapViewWrapper.onStart()
    }

    override fun onStop() {
        mapViewWrapper.onStop()
    }

    /**
     * Icons are cached by a signature built from the car, the number flag, the user's first order
     * for this car and the current zoom. A bitmap is generated only on a cache miss.
     */
    internal fun getMarkerBitmapDescriptor(data: CarData, isShowNumber: Boolean): IconWrapper {
        val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
        // Takes the first of the user's orders whose car id matches; null when there is no user
        // data or no match.
        val order = sessionRepository.getUserData()?.orders?.filter { it.car?.id == data.id }?.firstOrNull()
        val key = MarkerGenerator.getSignature(data, isShowNumber, order, zoomLevel.value)
        if (bitmapDescriptors[key] == null) {
            bitmapDescriptors.put(key, mapFactory.fromBitmap(MarkerGenerator.getMarkerBitmap(activity,
                                                                                              data,
                                                                                              scale,
                                                                                              isShowNumber,
                                                                                              zoomLevel.value)))
        }
        return bitmapDescriptors[key]
    }

    override fun onPause() {
        mapViewWrapper.onPause()
    }

    /**
     * Subscriptions are disposed before the map view is destroyed, so no pipeline draws on a
     * destroyed map.
     */
    override fun onDestroy() {
        createDisposable.dispose()
        super.onDestroy()
        mapViewWrapper.onDestroy()
    }

    override fun onLowMemory() {
        mapViewWrapper.onLowMemory()
    }

    override fun isMapReady(): Boolean {
        return isMapReady
    }

    /**
     * Every fuel station shares one icon, cached under a fixed key and scaled by a resource
     * integer.
     */
    private fun getMarkerBitmapDescriptorFuelStation(): IconWrapper {
        if (bitmapDescriptors["fuel_station"] == null) {
            bitmapDescriptors.put("fuel_station",
                                   mapFactory.fromBitmap(MarkerGenerator.getMarkerFuelStationBitmap(activity,
                                                                                                    activity.resources.getInteger(
                                                                                                        R.integer.const_scale_fuel_image))))
        }
        return bitmapDescriptors["fuel_station"]
    }

    /**
     * Inflated with no parent, so no layout params are supplied; wrap-content params are set by
     * hand. The layout root has to be a TextView or the cast throws.
     */
    @SuppressLint("InflateParams")
    private fun inflateLabel(layout: Int): TextView {
        val view = (activity.layoutInflater.inflate(layout, null) as TextView)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    /**
     * Publishes all three values. Cities alone can trigger the city pipelines, while the
     * first-city and location pipelines also wait for the config.
     */
    override fun setConfig(
            cities: List<City>,
            global: Global,
            config: ConfigRepository
    ) {
        citiesRelay.accept(cities)
        globalRelay.accept(global)
        configRepositoryRelay.accept(config)
    }

    /**
     * Only one circle exists at a time. The radar icon is centred on the point by the (0.5, 0.5)
     * anchor, and express mode picks the pink variant.
     */
    override fun drawCircle(
            center: Coordinates,
            perimeter: List<Coordinates>,
            fillColor: Int,
            strokeColor: Int,
            thickness: Float,
            expressMode: Boolean
    ) {
        circle?.run {
            first.remove()
            second.remove()
        }
        val circleWrapper = map.addPolygon(
            mapFactory.newPolygonOptions(
                strokeColor = strokeColor,
                coordinates = toLatLngs(perimeter),
                fillColor = fillColor,
                lineWidth = thickness,
            )
        )
        val radarRes = if (expressMode) {
            R.drawable.radar_location_google_pink
        } else R.drawable.radar_location_google

        val markerWrapper = map.addMarker(mapFactory.newMarkerOptions(mapFactory.fromResource(radarRes),
                                                                      toLatLng(center),
                                                                      anchor = Pair(.5f, .5f)))

        circle = circleWrapper to markerWrapper
    }

    override fun setGesturesEnabled(enabled: Boolean) {
        map.setAllGesturesEnabled(enabled)
    }

    override fun setMapMoveListener(listener: (Coordinates) -> Unit) {
        map.setMapMoveListener(listener)
    }

    /**
     * Waits for a config, then loads baseUrl plus url as a square bitmap of 30dp. The cached
     * Single is cold, so each subscriber starts its own Glide request.
     */
    private fun getZoneMarker(url: String): Single<Bitmap> {
        return if (zoneMarkers.containsKey(url)) {
            zoneMarkers.getValue(url)
        } else {
            configRepositoryRelay.firstOrError()
                    .flatMap { config ->
                        Single.create<Bitmap> { emitter ->
                            Glide.with(activity)
                                    .asBitmap()
                                    .load("${config.baseUrl}$url")
                                    .into(object : CustomTarget<Bitmap>(zoneMarkerDimen, zoneMarkerDimen) {
                                        override fun onResourceReady(resource: Bitmap,
                                                                     transition: Transition<in Bitmap>?) {
                                            emitter.onSuccess(resource)
                                        }

                                        // Dropping the cache entry lets a later call retry.
                                        // tryOnError avoids an undeliverable error if the
                                        // subscriber has already gone.
                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            zoneMarkers.remove(url)
                                            emitter.tryOnError(IllegalStateException("Zone marker not loaded: $url"))
                                        }

                                        // Nothing to release; the bitmap was already handed to the
                                        // emitter.
                                        override fun onLoadCleared(placeholder: Drawable?) {
                                        }
                                    })
                        }
                    }
                    .apply { zoneMarkers[url] = this }
        }
    }

    /**
     * Ties a drawn polygon to its zone and an optional icon marker. The icon load starts at
     * construction when the zone has a marker URL.
     */
    inner class ZoneData(val polygonWrapper: PolygonWrapper, val zone: Zone) {
        private var disposable: Disposable? = null
        var marker: MarkerWrapper? = null
        var markerOptions: MarkerOptionsWrapper? = null
        var show_marker = true

        init {
            zone.zoneMarkerUrl.takeIf { it.isNotEmpty() }
                    ?.let {
                        // The marker is added on the main thread.
                        disposable = getZoneMarker(it)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(onSuccess = ZoneDataBitmapCallback(this, this@GoogleMapView))
                    }
        }

        /**
         * Clears markerOptions as well, so a later showMarker(true) on this removed zone adds
         * nothing.
         */
        fun remove() {
            polygonWrapper.remove()
            disposable?.dispose()
            marker?.remove()
            markerOptions = null
        }

        /**
         * Showing adds the marker only if options exist and none is on the map yet, so repeated
         * calls do not stack markers. If the options are still null, only the flag changes.
         */
        fun showMarker(value: Boolean) {
            show_marker = value
            if (value) {
                markerOptions?.takeIf { marker == null }?.let { marker = map.addMarker(it) }
            } else {
                marker?.remove()
                marker = null
            }
        }
    }
}

/**
 * A bare Location holding only the city's coordinates, so Location.distanceTo can be used.
 */
internal fun getLocation(city: City) = Location("").apply {
    latitude = city.lat
    longitude = city.lng
}

/**
 * Picks a city by priority. First an exact, unique id match for the selected city, logged when a
 * non-empty id matches nothing. Then the city nearest the known location. Then the single city
 * whose id is the default. An empty list with a location, or a default id that matches no city or
 * several, throws.
 */
internal fun getCurrentCity(defaultCity: String,
                           cities: List<City>,
                           location: NullableWrapper<Location>,
                           selectedCityId: String): City {
    var currentCity = cities.singleOrNull { it.id == selectedCityId }
    if (currentCity == null && selectedCityId.isNotEmpty()) {
        KotlinUtils.logException(CurrentCityException("pref: $selectedCityId, cities: ${cities.joinToString(
            ", ",
            transform = { it.id })}"))
    }
    if (currentCity == null) {
        currentCity = location.value?.let { currentLocation ->
            cities.minByOrNull { currentLocation.distanceTo(getLocation(it)) }!!
        } ?: cities.single { it.id == defaultCity }
    }
    return currentCity
}

/**
 * Lets code that holds only the view and the relay trigger a city switch.
 */
internal fun switchCity(mapView: GoogleMapView, cityRelay: BehaviorRelay<City>, city: City) =
        mapView.switchCity(cityRelay, city)

private class CurrentCityException(message: String) : Exception(message)

/**
 * The zone's outline split into its separate rings: a ring ends where it comes back to its first point.
 */
internal val Zone.polygonCoordinates get() = PolygonCoordinates(coordinates)

/**
 * Splits a flat point list into rings. A new ring starts only after the last ring has more than
 * two points and ends where it began. For A,B,A,C this gives [A,B,A] and [C], because [A,B] is too
 * short to close.
 */
internal class PolygonCoordinates(coordinates: List<Coordinates>) {
    val separate: List<Collection<Coordinates>> = mutableListOf<MutableList<Coordinates>>().apply {
        coordinates.forEach { point ->
            val ring = lastOrNull()
            if (ring == null || (ring.size > 2 && ring.first() == ring.last())) add(mutableListOf(point)) else ring += point
        }
    }
}
