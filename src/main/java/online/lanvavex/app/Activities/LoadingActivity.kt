/*
 * Runs the startup screen: it shows brand-specific splash art, asks the presenter for remote
 * configuration and a custom menu, works out the user's region, and then leaves for onboarding,
 * login or the map. Control moves in a loop with LoadingPresenter. onResume either asks for
 * location permission or calls requestFirebase, successRequestFirebase and updateWithCoordinate
 * feed checkRegionSelection, and the presenter answers through the LoadingView callbacks such as
 * nextActivity, showLoginScreen and showMapScreen. cityID and the location-permission flag carry
 * state between these steps. A separate path handles the car Bluetooth button and its own
 * permission request code.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cloud.mindbox.mobile_sdk.Mindbox
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import online.lanvavex.app.CarMarkerManager
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.Utils
import online.lanvavex.app.data.LocationServiceImpl
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver
import online.lanvavex.app.data.carBluetooth.CarBluetoothControlUtil
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.location.DialogRegionSelection
import online.lanvavex.app.location.LocationFragment
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.LoadingPresenter
import online.lanvavex.app.presentation.view.LoadingView
import online.lanvavex.app.slideshow.NewsDataManager
import online.lanvavex.app.slideshow.OnboardingDataManager
import online.lanvavex.app.slideshow.SlideshowActivity
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.widgets.CarBluetoothControlButton
import online.lanvavex.app.widgets.DialogAndroidAlert

/**
 * Serves as the presenter's LoadingView and as the delegate of LocationServiceImpl, which reports
 * fixes through updateWithCoordinate.
 */
class LoadingActivity : BaseLanvavexMvpActivity(), LoadingView, LocationServiceImpl.LocationServiceDelegate, LocationFragment.LocationDelegate {

    /**
     * Moxy injects this from providePresenter, so the instance comes from the loading component
     * that onDestroy releases once the screen is finishing.
     */
    @InjectPresenter
    lateinit var loadingPresenter: LoadingPresenter

    /**
     * Listens for Bluetooth adapter state changes only between onResume and onPause, which
     * register and unregister it as a pair.
     */
    private val bluetoothStateReceiver = BluetoothStateReceiver()
    /**
     * Holds the city saved in Preferences, read in successRequestFirebase. While it is empty,
     * nextActivity offers region selection instead of reusing a saved choice.
     */
    private var cityID : String = ""
    /**
     * Marks that the last resume opened the system permission screen, so the resume that follows
     * it skips a second request.
     */
    private var isLocationPermissionRequested = false

    /**
     * Re-runs only the step after configuration has loaded, not the configuration request itself.
     */
    override fun reloadLoading() {
        successRequestFirebase()
    }

    @ProvidePresenter
    fun providePresenter(): LoadingPresenter {
        // The double bang throws if the component holds no presenter.
        return Injector.getInstance().provideLoadingComponent().loadingPresenter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both statics are set before super.onCreate, so other code sees this instance as soon as
        // creation starts. launched has a private setter, so only this class changes it.
        activity = this
        launched = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        val language = resources.configuration.locale.language

        Constants.isRefreshZone = true

        loadingPresenter.getCustomMenu(language)

        // Copies the Maps key from resources into a static field that other code reads.
        Utils.KEY_GOOGLE_MAPS = getString(R.string.google_api_key)

        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // When this brand flag is set, the standard loading content is hidden and a full bottom
        // background with a title image takes its place.
        if (resources.getBoolean(R.bool.loadingBottomBackground)) {
            findViewById<View>(R.id.loadingContent).visibility = View.GONE
            findViewById<View>(R.id.loadingBottomBackgroundLayout).visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.splash_background).into(findViewById<ImageView>(R.id.loadingBottomBackground))
            Glide.with(this).load(R.drawable.splash_title).into(findViewById<ImageView>(R.id.loadingBottomTitle))
        }
        Glide.with(this).load(R.drawable.smart44).into(findViewById<ImageView>(R.id.imageLogo))
        if (resources.getBoolean(R.bool.is_show_big_logo)) {
            findViewById<ImageView>(R.id.logoLoadingImage).visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.launch).into(findViewById<ImageView>(R.id.logoLoadingImage))
        }
        // This button stays hidden until the presenter calls showTechMenu(true). A
        // SecurityException on launch is logged, not thrown.
        findViewById<Button>(R.id.buttonTechMenu).setOnClickListener {
            try {
                startActivity(Intent(this, TechActivity::class.java))
            } catch (e: SecurityException) {
                Log.e("lanvavex", e.message!!)
            }
        }

        // The presenter decides what a tap does and reports back through setBluetoothControlState,
        // showCarBluetoothError, requestBluetoothPermission or requestEnableLocation.
        findViewById<CarBluetoothControlButton>(R.id.bluetoothControlButton).setOnClickListener {
            loadingPresenter.onBluetoothButtonClick()
        }

        if (resources.getBoolean(R.bool.hideLoadingCopyright)) {
            findViewById<TextView>(R.id.textCopyright).visibility = View.INVISIBLE
        }

        // Window.statusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.loading_activity_status_bar_color)
        }

        //Init push broadcast
        MindboxPushService(applicationContext)

        // Initialize Marker Manager
        if (Injector.getInstance().provideConfigComponent().configRepository.userMarkersFromServer
                && !resources.getBoolean(R.bool.disableMarkersFromServer)) {
            // Called only for the side effect of creating the marker singleton, and only when the
            // server config enables markers and no resource flag disables them.
            CarMarkerManager.getInstance()
        }
    }

    override fun onResume() {
        super.onResume()
        // For any-brand builds, loading waits for the location permission answer, and
        // onRequestPermissionsResult then continues it. Other builds ask for configuration at once
        // on every resume.
        if (resources.getBoolean(R.bool.is_any_brand)) {
            // From Android 6 the permission screen pauses this one: the resume after it asks no
            // more, as its answer goes on loading.
            if (isLocationPermissionRequested) {
                isLocationPermissionRequested = false
            } else {
                // Below API 23 no permission screen pauses the activity, so the flag stays false
                // and each resume asks again, with each answer restarting the loading step.
                isLocationPermissionRequested = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
            }
        } else {
            loadingPresenter.requestFirebase()
        }

        Log.d("lanvavex", "request user data")
        // Registered on every resume. This works only because onPause unregisters it each time; a
        // second registration without that would leave two live registrations.
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        Log.d("lanvavex", LoadingActivity::class.java.simpleName + " BluetoothStateReceiver registered")
    }

    override fun onPause() {
        super.onPause()
        // Detaches the presenter's view work while the screen is paused.
        loadingPresenter.onDetach()
        unregisterReceiver(bluetoothStateReceiver)
        Log.d("lanvavex", LoadingActivity::class.java.simpleName + " BluetoothStateReceiver unregistered")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            // A rotation recreates the activity without finishing it, so the component and its
            // presenter survive. Only a real exit drops them.
            Injector.getInstance().destroyLoadingComponent()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Hands each new intent to the Mindbox SDK.
        Mindbox.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // The location result does not check grantResults, so loading continues whether or not the
        // user granted it. An empty baseUrl means configuration has not been fetched yet, so it is
        // requested first. Otherwise region selection is processed straight away.
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {
                if (Constants.baseUrl.isEmpty()) {
                    loadingPresenter.requestFirebase()
                } else {
                    loadingPresenter.onProcessLoadingWithRegionSelection()
                }
            }
        }

        // Only code 0 comes here. The request names two permissions, so a result whose size is not
        // two (for example an interrupted request) is ignored. Every other code, including the
        // location code 99, is also passed to super.
        if (requestCode == REQUEST_BLUETOOTH_LOCATION_PERMISSION) {
            if (grantResults.size == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadingPresenter.onBluetoothPermissionGranted()
                } else {
                    CarBluetoothControlUtil.showLocationSettingsSnackbar(
                            findViewById(R.id.bluetoothControlButton),
                            this
                    )
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showTechMenu(visible: Boolean) {
        Log.d("lanvavex", "showTechMenu $visible")
        if (visible) {
            findViewById<Button>(R.id.buttonTechMenu).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.buttonTechMenu).visibility = View.GONE
        }
    }

    /**
     * Branches are checked in order. With vezuha and first run, onboarding entries choose the
     * slideshow; with no entries, FirstOpenActivity is used. Without vezuha, first run with
     * entries also gives the slideshow. Otherwise agreementScreen forces PasswordLoginActivity
     * whatever authMode is, and only after that does authMode pick the screen. finish() keeps Back
     * from returning to this screen.
     */
    override fun showLoginScreen(authMode: AuthMode) {
        val firstRun = Preferences.firstRun
        val intent = if (resources.getBoolean(R.bool.vezuha) && firstRun) {
            if (OnboardingDataManager.hasEntries) {
                SlideshowActivity.newIntent(OnboardingDataManager.entryData, authMode)
            } else {
                FirstOpenActivity.newIntent(authMode)
            }
        } else if (firstRun && OnboardingDataManager.hasEntries) {
            SlideshowActivity.newIntent(OnboardingDataManager.entryData, authMode)
        } else if (resources.getBoolean(R.bool.agreementScreen)) {
            Intent(this, PasswordLoginActivity::class.java)
        } else {
            // This when covers each AuthMode by name, so adding a mode makes this expression fail
            // to compile until a branch is added.
            when (authMode) {
                AuthMode.Sms -> Intent(this, SmsLoginActivity::class.java)
                AuthMode.Password -> Intent(this, PasswordLoginActivity::class.java)
            }
        }

        startActivity(intent)
        finish()
    }

    override fun showMapScreen() {
        Log.d("lanvavex", "showMapScreen")
        KotlinUtils.log("LoadingActivity.showMapScreen")
        // Unread news entries are shown as a slideshow before the map; with none, the map opens
        // directly.
        val intent = when {
            NewsDataManager.hasEntries -> SlideshowActivity.newIntent(NewsDataManager.entryData)
            else -> Intent(this, MapActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    override fun showUpdateAppMessage() {

        // Update prompt. The positive button opens the store app, falling back to the web store
        // page when no app handles market links, and it does not notify the presenter. Both the
        // negative button and cancelling report onUpdateRejected.
        AlertDialog.Builder(this)
                .setTitle(R.string.new_version_dialog_title)
                .setMessage(R.string.new_version_dialog_message)
                .setPositiveButton(R.string.new_version_dialog_update_button_label) { _, _ ->
                    val packageName = this@LoadingActivity.packageName
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                }
                .setNegativeButton(R.string.new_version_dialog_later_cancel_button_label
                ) { _, _ -> loadingPresenter.onUpdateRejected() }
                .setOnCancelListener { _ -> loadingPresenter.onUpdateRejected() }.show()
    }

    /**
     * The integer is interpreted by CarBluetoothControlButton.
     */
    override fun setBluetoothControlState(state: Int) {
        findViewById<CarBluetoothControlButton>(R.id.bluetoothControlButton).state = state
    }

    override fun showCarBluetoothError(error: Int) {
        CarBluetoothControlUtil.showCarBluetoothError(this, error)
    }

    override fun requestBluetoothPermission() {
        val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)

        // The rationale check looks only at the coarse permission. When it applies, the dialog's
        // button triggers the same request that is otherwise sent directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
            CarBluetoothControlUtil.showBluetoothPermissionRationaleDialog(this) { _, _ -> requestLocationPermission(permissions) }
        } else {
            requestLocationPermission(permissions)
        }
    }

    private fun requestLocationPermission(permissions: Array<String>) {
        ActivityCompat.requestPermissions(
                this,
                permissions,
                REQUEST_BLUETOOTH_LOCATION_PERMISSION
        )
    }

    override fun requestEnableLocation() {
        CarBluetoothControlUtil.requestEnableLocation(this)
    }

    /**
     * The display name is the first key of location.name found inside the device language code;
     * for example, language "ru" with keys {"en","ru"} gives the "ru" entry. A null or empty match
     * falls back to "en".
     */
    override fun nextActivity(state: State, location: online.lanvavex.app.DataModels.Location?, countryID: String, coordinates: Coordinates?) {
        // With no detected location and no saved city, the user has to pick a region by hand.
        if (location == null && cityID.isEmpty()) {
            LocationFragment.show(supportFragmentManager, false, this)
        } else {
            val language = applicationContext.resources.configuration.locale.language
            var name: String? = ""

            for (key in location!!.name.keys) {
                if (language.contains(key)) {
                    name = location.name[key]
                    break
                }
            }

            if (name == null || name.isEmpty()) {
                name = location.name["en"]
            }

            when (state) {
                // With a saved city, baseUrl changes only when the detected location is that same
                // city (for example, cityID "5" and location.id "5"), and loading continues either
                // way. With no saved city, a missing fix opens the picker, and a known fix asks
                // the user to confirm the detected region in a dialog that cannot be dismissed
                // without answering.
                State.OPEN_REGION_SELECTION -> {
                    if (cityID.isNotEmpty()) {
                        if (location.id == cityID) {
                            Constants.baseUrl = location.url
                        }
                        loadingPresenter.onProcessLoadingWithRegionSelection()
                    } else {
                        if (coordinates == null) {
                            LocationFragment.show(supportFragmentManager, false, this)
                        } else {
                            val yes = getString(R.string.yes)
                            val no = getString(R.string.no)
                            val regionDialog = DialogRegionSelection.getDialogAlertAndroid(name, yes, no, DialogCurrentLocationListener(location, this))
                            regionDialog.isCancelable = false
                            regionDialog.show(supportFragmentManager, "Location")
                        }
                    }
                }
                // This state goes straight on with loading and ignores the computed name.
                State.REQUEST_BRANDING_SETTINGS -> loadingPresenter.onProcessLoadingWithRegionSelection()
            }
        }
    }

    override fun successRequestFirebase() {
        // Parses the global settings JSON kept by the presenter's config repository. A null string
        // gives a null Global, which leads to the else branch unless this is an any-brand build.
        val global: Global? = CarBookingResponseData.gson.fromJson(loadingPresenter.configRepository.global, Global::class.java)

        if (resources.getBoolean(R.bool.is_any_brand) || (global != null && global.selectOnStart)) {
            cityID = Preferences.city
            // Uses the location already known at creation for the first check. Later fixes arrive
            // through updateWithCoordinate, which repeats the check with the same cityID.
            val locationService = LocationServiceImpl(this)
            if (locationService.location != null){

                Log.d("Coordinate", "" + locationService.location!!.latitude + locationService.location!!.longitude)
            }

            loadingPresenter.checkRegionSelection(baseContext, applicationContext.resources.configuration.locale, locationService.location, cityID)
        } else {
            loadingPresenter.onProcessLoadingWithRegionSelection()
        }
    }

    /**
     * Each delivered fix, or null, runs checkRegionSelection again, so nextActivity can be reached
     * more than once.
     */
    override fun updateWithCoordinate(location: android.location.Location?) {
        var coordinates:Coordinates? = null

        if(location != null) {
            Log.d("Coordinate", "" + location.latitude + location.longitude)
            coordinates = Coordinates(location.latitude, location.longitude)
        }

        loadingPresenter.checkRegionSelection(baseContext, applicationContext.resources.configuration.locale, coordinates, cityID)
    }

    /**
     * Waits one minute and then shows the retry dialog on the main thread. Adding the subscription
     * to startDisposable means disposing that container cancels a dialog that is still pending.
     */
    override fun showRetry() {
        val disposable = Observable.just(Unit)
                .delay(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val dialog = DialogAndroidAlert.getDialogAlertAndroid(
                            "Could not load data. Would you like to retry?",
                            getString(R.string.dialog_ok),
                            getString(R.string.cancel),
                            RetryDialogListener(this))

                    dialog.show(supportFragmentManager, "retry")
                }

        disposable.addTo(startDisposable)
    }

    /**
     * Unlike the other exits, this one does not finish, so the loading screen stays under the chat
     * registration screen.
     */
    override fun chatRegistration() {
        val intent = ChatRegistrationActivity.newIntent()
        startActivity(intent)
    }

    /**
     * Tells nextActivity whether to run region selection or go straight on to branding settings.
     */
    enum class State {
        OPEN_REGION_SELECTION,
        REQUEST_BRANDING_SETTINGS
    }

    companion object {

        /**
         * Код для запроса разрешения местоположения
         */
        private const val MY_PERMISSIONS_REQUEST_LOCATION = 99

        /**
         * This code must differ from 99 so onRequestPermissionsResult can tell the Bluetooth
         * request apart from the startup location request.
         */
        private const val REQUEST_BLUETOOTH_LOCATION_PERMISSION = 0

        const val REFERRER_REGISTRATION_KEY = "referrerRegistration"

        /**
         * Becomes true when the first LoadingActivity is created; nothing here sets it back.
         */
        var launched: Boolean = false
            private set

        /**
         * Holds the most recent instance, assigned in onCreate.
         */
        var activity: LoadingActivity? = null

        /**
         * Built on the application context, so callers do not need an activity.
         */
        fun newIntent(): Intent {
            return Intent(LanvaVexApplication.getInstance(), LoadingActivity::class.java)
        }
    }
}
