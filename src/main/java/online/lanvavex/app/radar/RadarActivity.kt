/*
 * Runs a map screen in one of two modes, picked by whether the stored user data holds a car radar
 * with isSearchingNow set: setting up a new radar, or viewing and cancelling the active one. In
 * setup mode the location comes first from the map's starting camera position, then from a single
 * GPS fix, and finally from the map centre once the user chooses a spot. locationSourceRelay and
 * switchOnNext merge these into one replayed location stream, gated on the map having loaded. That
 * stream, together with the debounced seek bar radius, drives the coordinate text, the geocoded
 * address text and the circle drawn on the map. A start or stop click sends one backend request at
 * a time; a successful reply stores the returned user data and finishes with RESULT_OK. Map
 * lifecycle callbacks are forwarded to mapView, whose creation in onCreate must come before any of
 * them.
 */
package online.lanvavex.app.radar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxSeekBar
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.radar.RadarTime
import online.lanvavex.app.DataModels.radar.SettingsCarRadar
import online.lanvavex.app.DataModels.radar.UserCarRadar
import online.lanvavex.app.R
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.utils.getCurrentValue
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.utils.progress
import online.lanvavex.app.utils.toast
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.map.AbstractMapView
import online.lanvavex.app.widgets.map.model.CameraInfo

class RadarActivity : BaseLanvavexActivity() {
    private val configRepository: ConfigRepository by lazy(::configRepositoryInit)
    private val backendService: RestApi by lazy(::backendServiceInit)
    private val sessionRepository: SessionRepository by lazy(::sessionRepositoryInit)
    private val locationManager by lazy { getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    /**
     * Latest GPS position as a BehaviorRelay, so late subscribers get the last value; it is also
     * seeded with the camera position when the map loads.
     */
    private val gpsLocationRelay = BehaviorRelay.create<Coordinates>()
    /**
     * Holds whichever stream currently supplies the location. It starts as the GPS relay and is
     * replaced with a single map-chosen coordinate while the user is choosing a location.
     */
    private val locationSourceRelay = BehaviorRelay.createDefault<Observable<Coordinates>>(gpsLocationRelay)
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            gpsLocationRelay.accept(Coordinates(location.latitude, location.longitude))
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }
    /**
     * Search duration in minutes, 30 by default. Being created with a default, it always has a
     * value, which the start request reads with value!!.
     */
    val minutesRelay = BehaviorRelay.createDefault<Int>(30)
    private lateinit var mapPositionRelay: PublishRelay<Coordinates>
    /**
     * Assigned in onCreate only after shouldAbort passes, which is why onDestroy checks
     * isInitialized.
     */
    private lateinit var mapView: AbstractMapView

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (shouldAbort()) {
            return
        }

        setContentView(R.layout.activity_radar)

        setSupportActionBar(findViewById(R.id.radarToolbar))
        sessionRepository.getUserData()?.carRadars
        // Null means setup mode, either because no radar is searching or because there is no user
        // data; non-null means the active radar is shown read-only.
        val carRadarParams = sessionRepository.getUserData()?.carRadars
                ?.firstOrNull { it.isSearchingNow }
                ?.carRadarParams
        supportActionBar!!.run {
            setTitle(if (carRadarParams != null) R.string.radarTitleSettings else R.string.radarTitle)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Only used in setup mode, where it must be present because the slider setup dereferences
        // it with !!.
        val settingsCarRadar: SettingsCarRadar? = intent.getParcelableExtra(KEY_CAR_RADAR)

        val cameraInfo: CameraInfo? = intent.getParcelableExtra(KEY_CAMERA_INFO)

        // if car radar is present, the seek bar is hidden, otherwise it ranges up to the car radar max distance
        val radarDistanceSlider = findViewById<AppCompatSeekBar>(R.id.radarDistanceSlider)
        // Example: with maxDistanceMeters = 2000, the slider ranges from 0 to 2000 and starts at
        // 1000.
        if (carRadarParams != null) {
            radarDistanceSlider.visibility = View.GONE
        } else {
            radarDistanceSlider.max = settingsCarRadar!!.maxDistanceMeters
            radarDistanceSlider.progress = settingsCarRadar.maxDistanceMeters / 2
        }

        // when the GPS location arrives, zoom in on it
        val setZoomTrigger = BehaviorRelay.create<Unit>()
        // Shared by the change click, the confirm click and the map move listener; it is true only
        // between a change click and the next confirm click.
        var choosingLocation = false
        // The first combined emission pairs the load trigger with the camera position seeded in
        // the map callback, and skip(1) drops it. Only a later GPS fix, emitted as (Unit, gpsFix),
        // zooms the map. This subscription is disposed once the user moves the map in choose mode,
        // so GPS no longer moves the camera.
        val locationDisposable = Observables.combineLatest(setZoomTrigger, gpsLocationRelay)
                .skip(1)
                .subscribe { (_, coordinates) ->
                    if (carRadarParams == null) {
                        mapView.focusPoint(coordinates,
                                AbstractMapView.ZoomLevel.RADAR)
                    }
                }
        createDisposable += locationDisposable

        // instantiate an `AbstractMapView` and wait for it to load. After it loads, center it on the camera position and trigger the zoom
        mapView = AbstractMapView.getFromMapType(this, configRepository.getAndroidMap(),
                findViewById<FrameLayout>(R.id.radarMapFrame), false) {
            // The camera-info extra is required here; the position is pushed into the GPS relay so
            // the location stream starts from it before any fix arrives.
            mapView.cameraInfo = cameraInfo!!
            gpsLocationRelay.accept(Coordinates(cameraInfo.lat, cameraInfo.lng))
            mapView.gesturesEnabled = false
            // Map moves only count while choosingLocation is true. Swapping the source to
            // Observable.just makes switchOnNext drop the GPS relay, so later fixes no longer
            // replace the chosen spot.
            mapView.mapMoveListener = Consumer {
                if (choosingLocation) {
                    locationDisposable.dispose()
                    locationSourceRelay.accept(Observable.just(it.coordinates))
                }
            }
            // Fired last, after the camera and the relay are set, so every stream combined with
            // setZoomTrigger starts only once the map is ready.
            setZoomTrigger.accept(Unit)
        }

        // Asks for one GPS fix, delivered on the calling thread's looper because no looper is
        // passed; onDestroy removes the listener in case no fix ever arrives.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null)

        // once the map has loaded, follow the location of the current location source
        val locationSource = Observable.switchOnNext(locationSourceRelay)
        // Emits nothing until the map has loaded. distinctUntilChanged and the 100 ms debounce
        // thin out bursts of map moves, and replay(1) with connect shares the last location with
        // the text, the circle and the start request.
        val locationObservable = Observables.combineLatest(setZoomTrigger, locationSource)
                .map { it.second }
                .distinctUntilChanged()
                .debounce(100, TimeUnit.MILLISECONDS)
                .replay(1)
        createDisposable += locationObservable.connect()


        // resolve the address from the location
        val addressFlowable = locationObservable.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io())
                .flatMapMaybe({ addressMaybe(it) }, false, 1)
        // Example: 52.52001, 13.40495 becomes "52.520, 13.405", with the decimal separator of the
        // default locale.
        val coordinatesTextObservable = locationObservable.map { "${it.latitude.roundTo3()}, ${it.longitude.roundTo3()}" }
        // Empty results are filtered out, so an address without a street or locality leaves the
        // coordinate text in place. Both streams write to the same view, and whichever arrives
        // last wins.
        val addressTextObservable = addressFlowable.toObservable().map { it.prettyPrint() }.filter { it.isNotEmpty() }
        listOf(coordinatesTextObservable, addressTextObservable)
                .merge()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(findViewById<TextView>(R.id.radarLocation)::setText)
                .addTo(createDisposable)

        // debounce moves emissions off the main thread, so observeOn brings them back before
        // replay(1) keeps the latest radius for drawing and for the start request.
        val radarDistanceObservable = RxSeekBar.changes(findViewById<AppCompatSeekBar>(R.id.radarDistanceSlider))
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
        createDisposable += radarDistanceObservable.connect()

        // whenever anything changes, draw the circle around the location and update the distance text
        if (carRadarParams != null) {
            // Viewing mode ignores the GPS and the slider and draws the stored centre and radius
            // in the active colours once the map is ready.
            setZoomTrigger
                    .subscribe {
                        val coordinates = Coordinates(carRadarParams.centerLat, carRadarParams.centerLon)
                        val distance = carRadarParams.radiusMeters
                        findViewById<TextView>(R.id.radarDistanceText).text = "${distance}m"
                        mapView.focusPoint(coordinates, AbstractMapView.ZoomLevel.RADAR)
                        drawCircle(coordinates, distance, active = true)
                    }
                    .addTo(createDisposable)
        } else {
            // Setup mode redraws the inactive circle whenever either the location or the radius
            // changes.
            Observables.combineLatest(locationObservable, radarDistanceObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { (coordinates, distance) ->
                        findViewById<TextView>(R.id.radarDistanceText).text = "${distance}m"
                        drawCircle(coordinates, distance, false)
                    }
                    .addTo(createDisposable)
        }

        mapView.onCreate(savedInstanceState)

        if (carRadarParams != null) {
            // If the geocoder finds nothing, the Maybe completes empty and the top text is left
            // unchanged.
            addressMaybe(Coordinates(carRadarParams.centerLat, carRadarParams.centerLon))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        findViewById<TextView>(R.id.radarLocationTop).text = it?.prettyPrint()
                    }.addTo(createDisposable)

            // show the "searching" state on the change button
            findViewById<TextView>(R.id.radarChange).run {
                setTextColor(ContextCompat.getColor(this@RadarActivity, R.color.radarPink))
                setText(R.string.searching)
            }
        } else {
            // Enters choose mode: the map gestures are enabled and choosingLocation lets the map
            // move listener replace the location source.
            findViewById<TextView>(R.id.radarChange).loggedClicks().subscribe {
                supportActionBar!!.setTitle(R.string.radarTitleChoose)

                TransitionManager.beginDelayedTransition(findViewById(R.id.radarRootLayout))
                findViewById<LinearLayout>(R.id.radarChangeLocationLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.radarConfirmLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.radarExtrasLayout).visibility = View.GONE

                mapView.gesturesEnabled = true
                choosingLocation = true
            }.addTo(createDisposable)

        }

        // Registered in both modes. It leaves choose mode, and when the ChangeBounds transition
        // ends it calls focusCircle on the map.
        findViewById<TextView>(R.id.radarConfirmLocation).loggedClicks().subscribe {
            supportActionBar!!.setTitle(R.string.radarTitle)

            val scene = Scene(findViewById(R.id.radarRootLayout))

            val transition = ChangeBounds().apply {
                addListener(object : Transition.TransitionListener {
                    override fun onTransitionResume(transition: Transition) {}

                    override fun onTransitionPause(transition: Transition) {}

                    override fun onTransitionCancel(transition: Transition) {}

                    override fun onTransitionStart(transition: Transition) {}

                    override fun onTransitionEnd(transition: Transition) {
                        mapView.focusCircle()
                    }
                })
            }
            @Suppress("DEPRECATION")
            TransitionManager.go(scene, transition)

            TransitionManager.beginDelayedTransition(findViewById(R.id.radarRootLayout))
            findViewById<LinearLayout>(R.id.radarChangeLocationLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.radarConfirmLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.radarExtrasLayout).visibility = View.VISIBLE

            mapView.gesturesEnabled = false
            choosingLocation = false
        }.addTo(createDisposable)

        if (carRadarParams != null) {
            findViewById<TextView>(R.id.radarTimeText).run {
                setTextColor(Color.BLACK)
                val timeToSearch = carRadarParams.timeToSearch
                // Converts the stored time to total minutes; for example, 1 day 2 h 5 min gives 5
                // + (2 + 24 * 60 / 60) * 60 = 1565, shown as "1565 minutes".
                text = (timeToSearch.minutes + (timeToSearch.hours + timeToSearch.days * 24) * 60).toTimeString()
                setCompoundDrawables(null, null, null, null)
            }
            findViewById<SwitchCompat>(R.id.radarBookAutomaticallySwitch).visibility = View.GONE
            findViewById<TextView>(R.id.radarBookAutomaticallyText).run {
                visibility = View.VISIBLE
                setText(if (carRadarParams.bookCarWhenFound) R.string.yes else R.string.no)
            }
        } else {
            // Bottom sheet dialog for "time" setup
            findViewById<TextView>(R.id.radarTimeText).run {
                loggedClicks().subscribe {
                    RadarTimeBottomSheetDialogFragment.newInstance().show(supportFragmentManager, TAG_TIME)
                }.addTo(createDisposable)
                minutesRelay.subscribe {
                    text = it.toTimeString()
                }.addTo(createDisposable)
            }
        }

        // Book automatically confirm dialog
        var checkedProgrammatically = false
        findViewById<SwitchCompat>(R.id.radarBookAutomaticallySwitch).run {
            RxCompoundButton.checkedChanges(this).filter {
                if (checkedProgrammatically) {
                    checkedProgrammatically = false
                    false
                } else {
                    true
                }
            }.filter { it }.subscribe {
                DialogAndroidAlert.getDialogAlertAndroid(
                        title = getString(R.string.confirmAutoBooking),
                        msg = "",
                        textOk = getString(R.string.dialog_ok),
                        textCancel = getString(R.string.cancel),
                        delegate = object : DialogAndroidAlert.DelegateDialogAndroid {
                            override fun onCancel() {
                                checkedProgrammatically = true
                                this@RadarActivity.findViewById<SwitchCompat>(R.id.radarBookAutomaticallySwitch).isChecked = false
                            }

                            // Confirming leaves the switch checked; its state is read when the
                            // start request is built.
                            override fun onSuccess() {
                            }
                        }
                ).show(supportFragmentManager, "confirmAutoBooking")
            }.addTo(createDisposable)
        }

        if (carRadarParams != null) {
            // show the STOP SEARCHING button and let the timer tick
            findViewById<MaterialButton>(R.id.radarStartSearching).visibility = View.GONE
            val stopSearching = findViewById<MaterialButton>(R.id.radarStopSearching).apply {
                visibility = View.VISIBLE
            }
            // Ticks immediately and then every second, refreshing the remaining time on the stop
            // button and closing the screen once endTime has passed.
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (carRadarParams.endTime.isAfterNow) {
                            stopSearching.text = Html.fromHtml(getString(R.string.cancel) + "<br><small>" + getString(R.string.timeLeft) + " " + carRadarParams.timeLeft + "</small>")
                        } else {
                            finish()
                        }
                    }
                    .addTo(createDisposable)
        }

        val toastRequests = if (carRadarParams != null) {
            // DROP backpressure together with concurrency 1 in flatMapSingle discards clicks made
            // while a request is still outstanding.
            findViewById<MaterialButton>(R.id.radarStopSearching).loggedClicks().toFlowable(BackpressureStrategy.DROP)
                    .flatMapSingle({ backendService.deleteRadar(carRadarParams.radarId!!).progress(this) }, false, 1)
        } else {
            findViewById<MaterialButton>(R.id.radarStartSearching).loggedClicks().toFlowable(BackpressureStrategy.DROP)
                    .flatMapSingle({
                        // Takes the latest replayed location and radius at the moment of the
                        // click.
                        val locationValue = locationObservable.getCurrentValue()
                        val radiusValue = radarDistanceObservable.getCurrentValue()
                        val minutesValue = minutesRelay.value!!
                        // Splits total minutes back into days, hours and minutes; for example,
                        // 1565 gives days 1, hours 26 - 24 = 2 and minutes 1565 - 120 - 1440 = 5.
                        val days = minutesValue / 60 / 24
                        val hours = minutesValue / 60 - days * 24
                        val minutes = minutesValue - hours * 60 - days * 24 * 60
                        val bookAutomatically = findViewById<SwitchCompat>(R.id.radarBookAutomaticallySwitch).isChecked
                        val carRadarData = UserCarRadar.CarRadarParams(
                                centerLat = locationValue.latitude,
                                centerLon = locationValue.longitude,
                                radiusMeters = radiusValue,
                                bookCarWhenFound = bookAutomatically,
                                timeToSearch = RadarTime(days, hours, minutes)
                        )
                        backendService.putRadar(carRadarData).progress(this)
                    }, false, 1)
        }
        toastRequests.subscribe {
            // The returned user data is stored on every Success, but the screen only closes when
            // the inner response reports isSuccess; an Error shows a toast and keeps the screen
            // open.
            val success = when (it) {
                is Result.Success -> {
                    sessionRepository.setUserData(it.response.user)
                    Toast.makeText(this, it.response.response.userMessage, Toast.LENGTH_SHORT).show()
                    it.response.response.isSuccess
                }
                is Result.Error -> {
                    it.toast()
                    false
                }
            }
            if (success) {
                // Tells the calling screen that the radar was created or cancelled.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }.addTo(createDisposable)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Guards against onCreate having returned early through shouldAbort before mapView was
        // assigned.
        if (::mapView.isInitialized) mapView.onDestroy()
        locationManager.removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's Up arrow simply finishes this activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onContextItemSelected(item)
        }
    }

    /**
     * Resolves at most one address. A null result, whether from no match or from an IOException
     * such as no network, makes the Maybe complete empty. The lookup runs on whatever scheduler
     * subscribes; both callers use io.
     */
    private fun addressMaybe(coordinates: Coordinates): Maybe<Address> = Maybe.fromCallable<Address> {
        try {
            Geocoder(this@RadarActivity)
                    .getFromLocation(coordinates.latitude, coordinates.longitude, 1)
                    .firstOrNull()
        } catch (exception: IOException) {
            null
        }
    }

    /**
     * Uses the street plus the feature name, else the locality, else "". For example, thoroughfare
     * "Main St" with featureName "12" gives "Main St 12", while a null featureName leaves a
     * trailing space.
     */
    private fun Address.prettyPrint() = if (thoroughfare != null) {
        "${thoroughfare} ${featureName ?: ""}"
    } else if (locality != null) {
        locality
    } else {
        ""
    }

    private fun drawCircle(coordinates: Coordinates, distance: Int, active: Boolean) {
        // Active radars use the pink colour pair and express mode; the circle being set up uses
        // the plain fill and stroke colours.
        val (colorFill, colorLine) = if (active) {
            R.color.radarPinkTranslucent to R.color.radarPink
        } else {
            R.color.radarFill to R.color.radarStroke
        }
        mapView.drawCircle(
                coordinates = coordinates,
                fillColor = ContextCompat.getColor(this@RadarActivity, colorFill),
                radiusMeters = distance,
                borderColor = ContextCompat.getColor(this@RadarActivity, colorLine),
                borderWidth = 2.0f,
                expressMode = active
        )
    }

    /**
     * Three decimals, formatted with the default locale.
     */
    private fun Double.roundTo3(): String = String.format("%.3f", this)

    private fun Int.toTimeString() = "$this ${resources.getString(R.string.minutes)}"

    companion object {
        private const val KEY_CAR_RADAR = "carRadar"
        private const val KEY_CAMERA_INFO = "cameraInfo"
        private const val TAG_TIME = "time"

        /**
         * Both extras are needed: the car radar settings for the setup mode slider and the camera
         * info for the map's first position.
         */
        fun newIntent(settingsCarRadar: SettingsCarRadar, cameraInfo: CameraInfo): Intent {
            val intent = Intent(LanvaVexApplication.instance, RadarActivity::class.java)
            intent.putExtra(KEY_CAR_RADAR, settingsCarRadar)
            intent.putExtra(KEY_CAMERA_INFO, cameraInfo)
            return intent
        }
    }

}
