/*
 * Abstract base for a map widget, with concrete subclasses for Mapbox, Google and OSM chosen by
 * the companion factory from the configured map type. Car markers come in through two relays, one
 * for the car list and one for the selected car, and are combined so that a change to either one
 * redraws the cars. Before rent-end zones reach the subclass, every forbidden zone is cut out of
 * them with polygon clipping. drawCircle must run before focusCircle, because focusCircle reuses
 * the perimeter that drawCircle stores, and onDestroy ends the car-drawing subscription.
 */
package online.lanvavex.app.widgets.map

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.jakewharton.rxrelay2.BehaviorRelay
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfMeta
import com.mapbox.turf.TurfTransformation
import com.seisw.util.geom.Poly
import com.seisw.util.geom.PolyDefault
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.R
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.widgets.map.googleMapbox.GoogleMapView
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMapFactory
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMapFactory
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route
import online.lanvavex.app.widgets.map.vtm.OpenScienceMapView

abstract class AbstractMapView(
    private val context: Context
) {

    companion object {
        /**
         * MAPBOX and GOOGLE both build a GoogleMapView and differ only in the factory passed in;
         * OSM builds an OpenScienceMapView, which takes no enabled flag.
         */
        fun getFromMapType(
            activity: Activity,
            mapType: ConfigRepository.MapType,
            container: ViewGroup,
            enabled: Boolean,
            callback: () -> Unit
        ): AbstractMapView = when (mapType) {
            ConfigRepository.MapType.MAPBOX -> GoogleMapView(activity, container, callback, MapboxMapFactory, enabled)
            ConfigRepository.MapType.GOOGLE -> GoogleMapView(activity, container, callback, GoogleMapFactory, enabled)
            ConfigRepository.MapType.OSM -> OpenScienceMapView(activity, container, callback)
        }
    }

    /**
     * Set only by the public drawCircle, so calling focusCircle before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var circlePerimeter: List<Coordinates>

    private val compositeDisposable = CompositeDisposable()

    private val carsRelay: BehaviorRelay<SetCarData> = BehaviorRelay.create()
    /**
     * Starts with an empty wrapper because RxJava 2 streams cannot carry null, so combineLatest
     * can emit as soon as the first car list arrives, even with no car selected.
     */
    private val selectedCarRelay: BehaviorRelay<NullableWrapper<CarData>> = BehaviorRelay.createDefault(NullableWrapper(null))

    /**
     * The resource integer is used as an ordinal: 0 is IGNORE, 1 is COMBINED and 2 is SEPARATE,
     * and any other value throws when the view is constructed.
     */
    protected val markerBehavior: MarkerBehavior = MarkerBehavior.values()[
            context.resources.getInteger(R.integer.markerBehavior)]

    var scale = 7.7f

    protected val isMarkerRent by lazy { context.resources.getBoolean(R.bool.is_marker_rent) }

    // Technicians never get clustered markers
    protected val useClusters = context.resources.getBoolean(R.bool.useClusters) &&
            Injector.getInstance().provideSessionComponent().sessionRepository.userData
                ?.accessLevel?.lowercase()?.contains("technician") != true

    /**
     * Nothing is emitted until drawCarMarkers first feeds carsRelay, so drawCars is never called
     * while the subclass is still being constructed. An error is logged and ends the stream, and
     * after that drawCars is no longer called.
     */
    init {
        Observables.combineLatest(carsRelay, selectedCarRelay)
            .subscribe({ (setCarData, selectedCar) ->
                drawCars(setCarData, selectedCar.value)
            }) {
                KotlinUtils.logException(it)
            }
            .addTo(compositeDisposable)
    }

    abstract var cameraInfo: CameraInfo

    var gesturesEnabled = true
        /**
         * Only assignments reach the engine, so the initial true is never forwarded through
         * setGesturesEnabled.
         */
        @JvmName("changeGesturesEnabled") set(value) {
            field = value
            setGesturesEnabled(value)
        }

    /**
     * Gets where the map looks after each move.
     */
    var mapMoveListener: Consumer<CameraInfo>? = null
        set(value) {
            field = value
            // The coordinates passed to the listener are ignored, and cameraInfo is read at the
            // moment of each move. Assigning null installs a listener that does nothing.
            setMapMoveListener { value?.accept(cameraInfo) }
        }

    abstract fun setMapMoveListener(listener: (Coordinates) -> Unit)

    abstract fun setOnMapClickListener(listener: MapClickListener)

    abstract fun setOnCarMarkerClickListener(listener: MarkerClickListener)

    abstract fun setOnZoneClickListener(listener: ZoneClickListener)

    abstract fun setGesturesEnabled(enabled: Boolean)

    abstract fun setPadding(padding: Int)

    abstract fun setMyLocationEnabled()

    abstract fun setMyLocation(location: Location)

    abstract fun drawFuelStationsMarkers(fuelStations: List<FuelStationData>)

    abstract fun clearFuelStationMarkers()

    abstract fun removeWalkRoute()

    abstract fun drawWalkRoute(route: Route)

    abstract fun drawPlaceMarkers(places: List<Place>)

    abstract fun drawDriveZones(zones: List<Zone>)

    abstract fun setConfig(cities: List<MapPresenterKt.City>, global: Global, configRepository: ConfigRepository)

    abstract fun focusInitial(coordinates: List<Coordinates>)

    abstract fun focusPoint(coordinates: Coordinates, level: ZoomLevel = ZoomLevel.CURRENT)

    abstract fun focusArea(coordinates: List<Coordinates>)

    abstract fun focusRoute(coordinates: List<Coordinates>, padding: Int)

    abstract fun onCreate(savedInstanceState: Bundle? = null)

    abstract fun onStart()

    abstract fun onStop()

    abstract fun onPause()

    abstract fun onResume()

    abstract fun onSaveInstanceState(outState: Bundle)

    abstract fun onLowMemory()

    abstract fun zoomOut()

    abstract fun zoomIn()

    abstract fun zoomCamera(level: ZoomLevel)

    abstract fun isMapReady(): Boolean

    fun drawCarMarkers(cars: List<CarData>, carsFilter: List<String>, isRentCar: Boolean) {
        // Each call replaces the whole previous car set and is drawn against whatever car is
        // currently selected.
        carsRelay.accept(SetCarData(cars, carsFilter, isRentCar))
    }

    protected abstract fun drawCars(setCarData: SetCarData, selectedCar: CarData?)

    /**
     * Reads x back as latitude and y as longitude, mirroring toPoly.
     */
    private fun toCoordinates(poly: Poly): List<Coordinates> = (0 until poly.numPoints).map {
        Coordinates(poly.getX(it), poly.getY(it))
    }

    /**
     * Cuts the holes touching the outline's edge out of the outline.
     * Returns the remaining outline with the holes still overlapping it, or null if nothing is left.
     */
    fun subtractHoles(
        outline: List<Coordinates>,
        holes: List<List<Coordinates>>,
        debug: Boolean = false
    ): Pair<List<Coordinates>, List<List<Coordinates>>>? {
        if (debug) Log.e("asdf", "white a")

        // Holes whose overlap with the outline is OUTSIDE are dropped at once, since they cannot
        // affect the result.
        var finalPoly: Poly = toPoly(outline)
        val holePolys = holes.map(::toPoly).filterOutside(finalPoly)

        if (debug) Log.e("asdf", "white b")

        // remove holes lying inside other holes
        do {
            if (debug) Log.e("asdf", "white b holePolys: ${holePolys.size}, points: ${holePolys.map { it.numPoints }.sum()}")
            // Each pass removes at most one hole that lies strictly inside another hole, then
            // iterates over a fresh copy, and stops after a pass removes nothing.
            var isChanged = false
            for (hole in holePolys.toMutableList()) {
                if (holePolys.any { it.getOverlap(hole) == OverlapType.INSIDE }) {
                    holePolys.remove(hole)
                    isChanged = true
                    break
                }
            }
        } while (isChanged)

        if (debug) Log.e("asdf", "white c")

        // Only holes crossing the boundary (EDGE) are cut out of the outline. Overlaps are
        // recomputed against the shrinking outline after every cut, because one cut can change how
        // the other holes relate to it. Holes fully inside the outline are kept as holes. Example:
        // in a square with one hole across its border and one wholly inside, the first hole is cut
        // away and the second is returned as a hole.
        var hole = holePolys.getNextEdge(finalPoly)
        while (hole != null) {
            finalPoly = finalPoly.difference(hole)
            holePolys.remove(hole)
            hole = holePolys.getNextEdge(finalPoly)
        }

        if (debug) Log.e("asdf", "white d")

        // A fully consumed outline gives null. Otherwise the remaining holes are filtered again
        // against the final outline, because the cuts may have left some of them outside it.
        val result = finalPoly.takeIf { !it.isEmpty }?.let {
            val remainedOutline = toCoordinates(it)
            val remainedHoles = holePolys.filterOutside(finalPoly).map { poly -> toCoordinates(poly) }
            remainedOutline to remainedHoles
        }

        if (debug) Log.e("asdf", "white e")

        return result
    }

    /**
     * The intersection test comes first, so disjoint polygons are never differenced. A difference
     * that leaves an inner polygon means the argument lies strictly within the receiver.
     */
    private fun Poly.getOverlap(poly: Poly) = when {
        intersection(poly).isEmpty -> OverlapType.OUTSIDE
        difference(poly).numInnerPoly > 0 -> OverlapType.INSIDE
        else -> OverlapType.EDGE
    }

    private fun toPoly(list: List<Coordinates>) = PolyDefault().apply {
        list.forEach { add(it.latitude, it.longitude) }
    }

    private fun List<Poly>.filterOutside(poly: Poly) = mapNotNull {
        val overlap = poly.getOverlap(it)
        it.takeIf { overlap != OverlapType.OUTSIDE }
    }.toMutableList()

    /**
     * Overlaps are computed for every hole, and the first EDGE hole is returned, or null when none
     * is left.
     */
    private fun MutableList<Poly>.getNextEdge(poly: Poly) = mapNotNull {
        val overlap = poly.getOverlap(it)
        it.takeIf { overlap == OverlapType.EDGE }
    }.let { it.firstOrNull() }

    private enum class OverlapType {
        INSIDE, EDGE, OUTSIDE
    }

    fun drawRentEndZones(rentEndZones: List<Zone>, forbiddenZones: List<Zone>) {
        // Every rent zone gets all forbidden zones as candidate holes. Zones that subtractHoles
        // consumes entirely are dropped, and the survivors are copied with their coordinates
        // replaced by the clipped outline.
        drawRentEndZones(rentEndZones.map { rentZone ->
            rentZone
                .let {
                    val outline = it.coordinates
                    val holes = forbiddenZones.map { zone -> zone.coordinates }
                    outline to holes
                }
                .let {
                    val (outline, holes) = it
                    subtractHoles(outline, holes)
                }
                ?.let { (outlineSegment, holesSegments) ->
                    rentZone.copy(coordinates = outlineSegment) to holesSegments
                }
        }.filterNotNull())
    }
    protected abstract fun drawRentEndZones(zones: List<Pair<Zone, List<List<Coordinates>>>>)

    /**
     * Overrides need to call super, or the car-drawing subscription stays active.
     */
    open fun onDestroy() {
        compositeDisposable.dispose()
    }

    interface MapClickListener {
        fun onMapClick(coordinates: Coordinates)
    }

    interface MarkerClickListener {
        fun onMarkerClick(carData: CarData)

        fun onMarkerFuelStationClick(fuelStationData: FuelStationData)

        fun onLoadingFuelStation()
    }

    interface ZoneClickListener {
        fun onZoneClick(zone: Zone)
    }

    data class SetCarData(
        val cars: List<CarData>,
        val carsFilter: List<String>,
        val isRentCar: Boolean
    )

    enum class ZoomLevel {
        WORLD, CONTINENT, CITY, RADAR, STREETS, BUILDINGS, CURRENT
    }

    protected enum class MarkerBehavior {
        IGNORE, COMBINED, SEPARATE
    }

    fun setSelectedCar(data: CarData?) {
        // Triggers a redraw with the latest car set, but only after drawCarMarkers has been called
        // at least once.
        selectedCarRelay.accept(NullableWrapper(data))
    }

    protected fun CarData.getTitle(): String {
        // Joins the parts without separators, then strips quotes and spaces. Example: brand "Kia",
        // model "Rio X" and partner "\"A\"" give "KiaRioXA".
        return (brand + model + partnerName)
            .replace("\"", "")
            .replace(" ", "")
    }

    fun drawCircle(coordinates: Coordinates, fillColor: Int, radiusMeters: Int, borderColor: Int, borderWidth: Float, expressMode: Boolean) {
        // Turf takes longitude first, so the order is swapped on the way in and back into latitude
        // and longitude on the way out. The false flag keeps the closing point that repeats the
        // first.
        val circlePerimeter = TurfMeta.coordAll(TurfTransformation.circle(Point.fromLngLat(coordinates.longitude, coordinates.latitude), radiusMeters.toDouble(), "meters"), false)
            .map { Coordinates(it.latitude(), it.longitude()) }
        this.circlePerimeter = circlePerimeter
        drawCircle(coordinates, circlePerimeter, fillColor, borderColor, borderWidth, expressMode)
    }

    protected abstract fun drawCircle(
        center: Coordinates,
        perimeter: List<Coordinates>,
        fillColor: Int,
        strokeColor: Int,
        strokeWidth: Float,
        expressMode: Boolean
    )

    fun focusCircle() {
        focusCircle(circlePerimeter)
    }

    protected abstract fun focusCircle(perimeter: List<Coordinates>)
}
