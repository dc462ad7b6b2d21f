/*
 * Runs the map screen as the MapView of a MapPresenter: what comes in through the overridden
 * MapView methods goes on to the map widget or to the car card. onCreate sets the layout and then
 * builds MapActivityKt and MapCarCard, which read this activity's views and presenter. It also
 * wires the Rx streams for map taps, session changes, the radar, the nearest car and QR renting
 * into createDisposable. onStart adds the location button and the toolbar title into
 * startDisposable. The car filter's state is spread over _CarsFilter, newCarsFilter, carDataList,
 * the count and update relays, and carDatasRelay in MapActivityKt.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.google.android.material.navigation.NavigationView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import kotlin.jvm.internal.Ref
import online.lanvavex.app.CustomMenuModule
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.ExistingDamage.ExistingDamageDialogFragment
import online.lanvavex.app.InspectCar.InspectCarFragment
import online.lanvavex.app.PersonalDataUtils
import online.lanvavex.app.R
import online.lanvavex.app.RateSelector.RateSelectDialogFragment
import online.lanvavex.app.SettingsController
import online.lanvavex.app.SupportMenuBottomSheetDialog
import online.lanvavex.app.TranslationsXmlProcessor
import online.lanvavex.app.carRejection.RejectCarDialog
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.ObjectInspect
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.activity.BankCardsActivity
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.activity.CarReportDialogFragment
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenter
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.presentation.view.MapView
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.widgets.CarBluetoothControlButton
import online.lanvavex.app.widgets.map.AbstractMapView

/**
 * The main screen: the map with the cars, the side menu, the car filter and the toolbar. With the
 * "preview-mode" extra a guest may look around; otherwise the screen needs a signed-in user.
 */
class MapActivity : BaseLanvavexMvpActivity(), MapView, NavigationView.OnNavigationItemSelectedListener,
    RateSelectDialogFragment.InteractionListener, RateSelectDialogFragment.OnBuyTicketListener,
    CarReportDialogFragment.CarReportInteractionListener, RejectCarDialog.OnStartRentListener, InspectCarFragment.InspectCarHandler,
    AbstractMapView.MarkerClickListener, AbstractMapView.MapClickListener, AbstractMapView.ZoneClickListener {

    /**
     * Filled in by the MVP library from providePresenter; onCreate already reads it right after
     * super.onCreate, for the login check.
     */
    @InjectPresenter
    lateinit var mapPresenter: MapPresenter

    /**
     * The presenter comes from the map component, which onDestroy releases only once the activity
     * is finishing.
     */
    @ProvidePresenter
    fun providePresenter(): MapPresenter = Injector.getInstance().provideMapComponent().mapPresenter

    /**
     * Created in onCreate before the car card. It holds the shared car list, the permission
     * requests and the toolbar state that this activity, the card and the photo dialog use.
     */
    lateinit var mapActivityKt: MapActivityKt
    /**
     * Which map implementation this is comes from the config's getAndroidMap; the lifecycle
     * callbacks below forward to it.
     */
    lateinit var mMapViewWidget: AbstractMapView
    lateinit var mMyLocationButton: View
    lateinit var _DrawerLayout: DrawerLayout
    lateinit var mAnalyticAggregator: AnalyticAggregator
    /**
     * A plain field for Java callers. onCreate copies the presenter's branding once, for the radar
     * button and the contacts dialog, while the car card reads the presenter's value itself.
     */
    @JvmField
    var mBrandingInfo: BrandingInfo? = null

    private lateinit var toolbar: Toolbar

    /**
     * Built in onCreate after setContentView, since its constructor adds the card to the bottom
     * sheet.
     */
    lateinit var carCard: MapCarCard
    val _BottomSheet: View get() = findViewById(R.id.bottomSheet)
    /**
     * Null unless a Bluetooth key button is held; the card's setBluetoothControlState updates it
     * when it is set.
     */
    var mAlertBluetoothButton: CarBluetoothControlButton? = null
    /**
     * The card's inspection countdown. Reading it before onCreate has built the card throws,
     * because carCard is lateinit.
     */
    val subject: Observable<ObjectInspect> get() = carCard.subject
    private lateinit var navigationView: NavigationView

    /**
     * The titles (brand, model and partner) of the models shown on the map: every model the first
     * time cars come, then what the filter dialog applied.
     */
    var _CarsFilter: List<String> = emptyList()

    /**
     * The titles ticked so far in the open filter dialog.
     */
    var newCarsFilter: List<String> = emptyList()

    /**
     * True while the session's user has an order, as set by showSession; drawCarMarkers gets it
     * with every redraw.
     */
    var _IsRentCar = false

    /**
     * One car of each model, by title: the rows of the filter dialog.
     */
    var carDataList: Map<String, CarData> = emptyMap()

    /**
     * Counts cars, not models, whose title is in the filter being shown. It starts at 0 and hands
     * the latest count to each new subscriber.
     */
    private val carFilterCountRelay = BehaviorRelay.createDefault(0)
    val carFilterCount: Observable<Int> = carFilterCountRelay
    /**
     * Has no value until the first showCars. After that, a new subscriber gets the latest signal
     * at once, and each later showCars fires again.
     */
    private val carFilterUpdatesRelay = BehaviorRelay.create<Unit>()
    val carFilterUpdates: Observable<Unit> = carFilterUpdatesRelay


    /**
     * The car card's "scan QR code".
     */
    val scanQrCodeClicks: PublishRelay<Unit> = PublishRelay.create()
    lateinit var mDamagePhotosRecyclerView: RecyclerView
    var mDamagesPhotoRecyclerViewAdapter: CarReportDialogFragment.PhotosAdapter? = null

    /**
     * Keeps its Unit once the map is ready, so the onCreate listeners and each onStart
     * subscription still run when they subscribe after that moment.
     */
    private val mapReadyRelay = BehaviorRelay.create<Unit>()
    /**
     * Publishes without replay, so an id accepted while nothing is subscribed is dropped.
     */
    private val nearestCarIdRelay = PublishRelay.create<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldAbort()) return
        // A guest gets this screen only with the preview-mode extra. Otherwise the login screen
        // opens and onCreate returns before any view or lateinit field is set.
        if (!intent.getBooleanExtra("preview-mode", false) && !mapPresenter.sessionRepository.isLoggedIn) {
            showLoginScreen()
            return
        }
        // Must come first, because MapCarCard and every findViewById below need the inflated
        // layout.
        setContentView(R.layout.activity_map)
        mapActivityKt = MapActivityKt(this)
        carCard = MapCarCard(this)
        mAnalyticAggregator = Injector.getInstance().provideApplicationComponent().analyticAggregator
        mBrandingInfo = mapPresenter.brandingInfo

        toolbar = findViewById(R.id.toolbar)
        _DrawerLayout = findViewById(R.id.drawerLayout)
        toolbar.setNavigationOnClickListener { _DrawerLayout.openDrawer(Gravity.START) }
        navigationView = findViewById(R.id.navigationView)
        TranslationsXmlProcessor.processMenuXml(R.menu.activity_map_drawer, navigationView.menu)
        navigationView.setNavigationItemSelectedListener(this)
        PersonalDataUtils.setupSystemLog(this, navigationView.getHeaderView(0))
        mMyLocationButton = findViewById(R.id.myLocationButton)
        // The filter button is hidden unless the config shows filters, but showCars keeps the
        // filter state either way.
        findViewById<View>(R.id.carFilterButton).run {
            visibility = if (mapPresenter.configRepository.isFiltersVisible) View.VISIBLE else View.GONE
            setOnClickListener { showCarFilter() }
        }

        // The map's ready callback feeds mapReadyRelay, which both the marker listeners here and
        // onStart wait on.
        mMapViewWidget = AbstractMapView.getFromMapType(
            this, mapPresenter.configRepository.getAndroidMap(), findViewById<FrameLayout>(R.id.mapContainer), true
        ) { mapReadyRelay.accept(Unit) }
        // Passes the saved state on so the widget can restore its own; onSaveInstanceState hands
        // it back.
        mMapViewWidget.onCreate(savedInstanceState)
        // Taps on the ready map: a car's marker selects the car, the map or a zone clears the selection.
        mapReadyRelay.take(1)
            .subscribe({
                mMapViewWidget.setOnCarMarkerClickListener(this)
                mMapViewWidget.setOnMapClickListener(this)
                mMapViewWidget.setOnZoneClickListener(this)
            }, OnCreateErrorLogger)
            .addTo(createDisposable)

        // Session updates are moved to the main thread because showSession changes the drawer's
        // views.
        mapPresenter.sessionRepository.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showSession(UnwrapSessionData(it)) }, OnCreateErrorLogger)
            .addTo(createDisposable)
        // A searching radar turns the radar button and counts its time down.
        mapPresenter.sessionRepository.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RadarStateHandler(this, Ref.ObjectRef(), mapActivityKt), OnCreateErrorLogger)
            .addTo(createDisposable)
        // The radar button shows where the operator's settings enable the radar.
        findViewById<View>(R.id.mainRadarImage).visibility =
            if (mBrandingInfo?.settings?.carRadar?.enabled == true) View.VISIBLE else View.GONE
        // The radar screen, once location is allowed; a radar started or stopped there reloads the user.
        findViewById<View>(R.id.mainRadarImage).loggedClicks()
            .flatMap { mapActivityKt.rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION) }
            .filter(BooleanIdentity)
            .flatMap(RadarIntentStarter(this))
            .filter(ResultOkFilter)
            .subscribe(UserDataRefresher(this), OnCreateErrorLogger)
            .addTo(createDisposable)

        // The nearest car is selected once the cars it was found among are here.
        nearestCarIdRelay
            .doOnNext(SearchFlagReset(this))
            .switchMap { carId -> mapActivityKt.carDatasRelay.take(1).map(CarsByIdMapper(carId)) }
            .subscribe(CarSelectionHandler(this), OnCreateErrorLogger)
            .addTo(createDisposable)

        // Renting by QR code: the camera once allowed, the code scanned or typed, then the inspection
        // or the backend's refusal.
        scanQrCodeClicks.flatMap { mapActivityKt.rxPermissions.request(Manifest.permission.CAMERA) }
            .doOnNext(CameraDeniedToast(this))
            .filter(PassThroughBoolean)
            .flatMap(StartQrScanner(this))
            .filter(IsResultOk)
            .flatMapSingle(RentByQrOnResult(this))
            .subscribe(RentByQrResultHandler(this, mapActivityKt), QrErrorLogger)
            .addTo(createDisposable)
    }

    /**
     * Its subscriptions go to startDisposable, while onCreate's go to createDisposable. Because
     * mapReadyRelay keeps its value, LocationButtonBinder runs at once on any start after the map
     * is ready.
     */
    override fun onStart() {
        super.onStart()
        mMapViewWidget.onStart()
        mapReadyRelay
            .subscribe(LocationButtonBinder(this, mapActivityKt), OnStartErrorLogger)
            .addTo(startDisposable)
        // The toolbar shows the free-booking text while a countdown runs and the app name
        // otherwise; the when covers both ToolbarState kinds.
        mapActivityKt.toolbarStateManager.state
            .subscribe({ state ->
                toolbar.title = when (state) {
                    is MapActivityKt.ToolbarState.FreeBooking -> state.text
                    MapActivityKt.ToolbarState.Title -> getString(R.string.app_name)
                }
            }, OnStartErrorLogger)
            .addTo(startDisposable)
    }

    override fun onResume() {
        super.onResume()
        // The widget starts and resumes after the activity does, and pauses and stops before it.
        mMapViewWidget.onResume()
    }

    override fun onPause() {
        mMapViewWidget.onPause()
        super.onPause()
    }

    override fun onStop() {
        mMapViewWidget.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Checked because onCreate may return before making the widget, and the state may still be
        // saved then.
        if (::mMapViewWidget.isInitialized) mMapViewWidget.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapViewWidget.onLowMemory()
    }

    override fun onDestroy() {
        // Same check as when saving: an activity that left onCreate early has no widget to
        // destroy.
        if (::mMapViewWidget.isInitialized) mMapViewWidget.onDestroy()
        // A finished map screen's presenter is done; the next one gets a new one.
        if (isFinishing) Injector.getInstance().destroyMapComponent()
        super.onDestroy()
    }

    /**
     * The drawer offers signing in to a guest and the user's screens to a signed-in user; the
     * toolbar counts a free booking down.
     */
    private fun showSession(sessionData: SessionData?) {
        val loggedIn = sessionData?.loggedIn == true
        navigationView.getHeaderView(0).visibility = if (loggedIn) View.VISIBLE else View.GONE
        navigationView.menu.run {
            findItem(R.id.nav_login).isVisible = !loggedIn
            findItem(R.id.nav_logout).isVisible = loggedIn
            setGroupVisible(R.id.nav_group_user, loggedIn)
            // The technical menu follows the user's access level, not the sign-in.
            findItem(R.id.nav_tech_menu).isVisible =
                Injector.getInstance().provideApplicationComponent().userSettingsRepository.isHasAccessLevel
            findItem(R.id.promo_brand).run {
                isVisible = SettingsController.getInstance().isShowCustomMenu
                title = SettingsController.getInstance().title
            }
        }
        val order = sessionData?.user?.order
        // Any order, whatever its state, marks the user as renting for the markers.
        _IsRentCar = order != null
        val freeBookSeconds = order?.freeBookSeconds ?: 0
        // The countdown runs only for a booked order with seconds left. A booking with 300 seconds
        // starts from 300, while one with 0 seconds, or an order in another state, clears the
        // toolbar text. Each session update restarts the countdown from the backend's figure,
        // because startFreeBookTimer drops the old timer.
        if (order?.state == OrderState.Book && freeBookSeconds > 0) {
            mapActivityKt.startFreeBookTimer(freeBookSeconds)
        } else {
            mapActivityKt.hideFreeBookTimer()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean = CustomMenuModule.clickMenuItem(this, item.itemId)

    fun selectCar(brandingInfo: BrandingInfo?, car: CarData, nearest: Boolean) {
        mapPresenter.selectedCar = car
    }

    override fun onMarkerClick(carData: CarData) = selectCar(mapPresenter.brandingInfo, carData, false)

    override fun onMarkerFuelStationClick(fuelStationData: FuelStationData) {}

    override fun onLoadingFuelStation() {}

    /**
     * A tap on the bare map, or on a zone below, clears the selection.
     */
    override fun onMapClick(coordinates: Coordinates) {
        mapPresenter.selectedCar = null
    }

    override fun onZoneClick(zone: Zone) {
        mapPresenter.selectedCar = null
    }

    /**
     * Moves the map's highlight and refills the card. With null, the card still shows the order's
     * car if there is one, because MapCarCard.update prefers it.
     */
    override fun setSelectedCar(selectedCar: CarData?) {
        mMapViewWidget.setSelectedCar(selectedCar)
        carCard.showCar(selectedCar)
    }

    /**
     * Keys the models by titleOf, so the last car of each title stands for its model. Example:
     * cars with brand, model and partner A/B/C, A/B/C and D/E/C give the rows ABC and DEC, and
     * with both ticked a count of 3.
     */
    override fun showCars(cars: List<CarData>) {
        val models = cars.associateBy(::titleOf)
        // Every model is shown only while no model list exists yet. After that, a model new to the
        // list arrives unticked, and its cars stay off the map until the filter takes it. An empty
        // first car list leaves carDataList empty, so the next non-empty list again shows every
        // model.
        if (carDataList.isEmpty()) _CarsFilter = models.keys.toList()
        models.forEach { (title, car) -> car.isChecked = title in _CarsFilter }
        carDataList = models
        // Drops any ticks made in an open dialog in favour of the applied filter.
        newCarsFilter = _CarsFilter
        // Must come before the count, because countOf reads the cars from this relay's current
        // value.
        mapActivityKt.carDatasRelay.accept(cars)
        carFilterCountRelay.accept(countOf(_CarsFilter))
        carFilterUpdatesRelay.accept(Unit)
        mMapViewWidget.drawCarMarkers(cars, _CarsFilter, _IsRentCar)
    }

    /**
     * Opens the dialog on the applied filter, with the ticks and the count reset to it.
     */
    private fun showCarFilter() {
        newCarsFilter = _CarsFilter
        carDataList.forEach { (title, car) -> car.isChecked = title in _CarsFilter }
        carFilterCountRelay.accept(countOf(_CarsFilter))
        CarFilterFragment.newInstance().show(supportFragmentManager, "carFilter")
    }

    /**
     * Redraws with the given titles and counts them, without changing _CarsFilter; the next
     * showCarFilter starts from _CarsFilter again.
     */
    override fun showCarsWithFilters(filters: List<String>) {
        newCarsFilter = filters
        carFilterCountRelay.accept(countOf(filters))
        // Before the first showCars the relay is empty, and nothing is drawn.
        mapActivityKt.carDatasRelay.value?.let { mMapViewWidget.drawCarMarkers(it, filters, _IsRentCar) }
    }

    /**
     * Counts every car whose title is listed, so three cars of one ticked model count 3; with no
     * cars yet the count is 0.
     */
    private fun countOf(filters: List<String>) = mapActivityKt.carDatasRelay.value.orEmpty().count { titleOf(it) in filters }

    /**
     * A model's title as the filter and the map match it: brand, model and partner without quotes
     * and spaces.
     */
    private fun titleOf(car: CarData) = (car.brand + " " + car.model + " " + car.partnerName).replace("\"", "").replace(" ", "")

    /**
     * The cities' config is always set, but the camera moves only when there is at least one city.
     */
    override fun showCities(cities: List<MapPresenterKt.City>, global: Global, configRepository: ConfigRepository) {
        mMapViewWidget.setConfig(cities, global, configRepository)
        if (cities.isNotEmpty()) mMapViewWidget.focusInitial(cities.map { Coordinates(it.lat, it.lng) })
    }

    override fun showDriveZones(zones: List<Zone>) = mMapViewWidget.drawDriveZones(zones)

    override fun showRentEndZones(rentEndZones: List<Zone>, forbiddenZones: List<Zone>) =
        mMapViewWidget.drawRentEndZones(rentEndZones, forbiddenZones)

    override fun showLoading(show: Boolean) {
        findViewById<View>(R.id.mapLoading).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Before the map is ready the route is dropped, not kept for later.
     */
    override fun focusRoute(coordinates: List<Coordinates>) {
        if (mMapViewWidget.isMapReady()) mMapViewWidget.focusRoute(coordinates, 0)
    }

    /**
     * The id waits in the onCreate chain for the car list, and then that car is selected.
     */
    override fun selectNearestCar(carId: String) = nearestCarIdRelay.accept(carId)

    override fun showNegativeBalanceWarning() {
        AlertDialog.Builder(this)
            .setTitle(R.string.negative_balance_title)
            .setMessage(R.string.negative_balance_message)
            .setPositiveButton(R.string.negative_balance_pay) { _, _ -> startActivity(Intent(this, BankCardsActivity::class.java)) }
            .setNegativeButton(R.string.negative_balance_later, null)
            .show()
    }

    /**
     * The operator's phone and the support address.
     */
    fun openContacts() {
        val company = mBrandingInfo?.company
        // Without a branding company, or without its phone, the app's support number is used.
        val phone = company?.phoneNumber ?: getString(R.string.supportPhoneNumber)
        val email = getString(R.string.supportEmail)
        // The company name line is left out when it is null. Call opens the dialer with the number
        // filled in rather than placing the call, and write opens a mail app for the support
        // address.
        AlertDialog.Builder(this)
            .setTitle(R.string.contacts_title)
            .setMessage(listOfNotNull(company?.name, phone, email).joinToString("\n"))
            .setPositiveButton(R.string.contacts_call) { _, _ -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
            .setNeutralButton(R.string.contacts_write) { _, _ -> startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))) }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    fun showHelpMenuDialog() = SupportMenuBottomSheetDialog().show(supportFragmentManager, "supportMenu")

    fun showRulesMenuDialog() = CustomMenuModule.showRulesMenuDialog(this)

    /**
     * From here on, the view calls only forward to the car card, which keeps the rent's dialogs
     * and state.
     */
    override fun showAlert(message: String?) = carCard.showAlert(message)

    override fun showRentReport(rentReport: RentReport) = carCard.showRentReport(rentReport)

    override fun showPin(pin: String) = carCard.showPin(pin)

    override fun setBluetoothControlState(state: Int) = carCard.setBluetoothControlState(state)

    override fun showCarBluetoothError(error: Int) = carCard.showCarBluetoothError(error)

    override fun requestBluetoothPermission() = carCard.requestBluetoothPermission()

    override fun requestEnableLocation() = carCard.requestEnableLocation()

    override fun onRateSelected(rateId: String?) = carCard.onRateSelected(rateId)

    override fun buyTicket() = carCard.buyTicket()
    /**
     * Accepting the inspection starts it on the backend, and the result goes to the same handler
     * as renting by QR code.
     */
    override fun onAccept() {
        mapPresenter.carReportPresenter.startInspection()
            .subscribe(RentByQrResultHandler(this, mapActivityKt), InspectionErrorLogger)
            .addTo(createDisposable)
    }

    /**
     * The inspection: the damage already reported on the car (the backend's, when none is given).
     */
    fun initInspectCondition(galleryImages: List<GalleryImage>) {
        (if (galleryImages.isEmpty()) mapPresenter.carReportPresenter.existingDamage() else Single.just(galleryImages))
            .subscribe({ ExistingDamageDialogFragment.newInstance(it).show(supportFragmentManager, ExistingDamageDialogFragment.TAG) },
                InspectionErrorLogger)
            .addTo(createDisposable)
    }

    /**
     * Ends the card's inspection countdown, which then shows the order's current total cost.
     */
    fun stopTimer() = carCard.stopInspectionTimer()

    override fun setCarProblems(carCondition: CarCondition, images: List<Uri>) =
        mapPresenter.carReportPresenter.setCarProblems(carCondition, images)

    /**
     * The inspection countdown stops before the rent request is made, so the card leaves the
     * running state even if the request fails.
     */
    override fun startRent() {
        stopTimer()
        mapPresenter.carReportPresenter.startRent()
            .subscribe(RentByQrResultHandler(this, mapActivityKt), InspectionErrorLogger)
            .addTo(createDisposable)
    }
}
