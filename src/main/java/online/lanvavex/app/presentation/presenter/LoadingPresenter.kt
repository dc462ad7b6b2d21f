/*
 * Runs the startup screen's decision flow: a remote config refresh, then a branding info load,
 * then a session refresh, ending in one of map, login, sign-up chat, update prompt or retry.
 * Region selection parses a country list from the config's global JSON. It then matches the device
 * coordinates, a city id or the locale against that list and tells the view which region to open.
 * Car Bluetooth controller events are passed on to the view as small integer control states. The
 * userLoggedIn and isBrandingGet flags are shared across the callbacks, and showMap only opens the
 * map once isBrandingGet has been set to true.
 */
package online.lanvavex.app.presentation.presenter

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.util.Log

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import java.io.IOException
import java.util.Locale

import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.CarBluetoothState
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.NextApp
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.carBluetooth.CarBluetoothController
import online.lanvavex.app.data.carBluetooth.CarBluetoothController.Observer
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.ConfigRepository.UpdateCacheCallback
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.SessionRepository.RefreshCallback
import online.lanvavex.app.data.repository.SessionRepository.SignInCallback
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase
import online.lanvavex.app.domain.interactor.SmsSignInInteractor
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.view.LoadingView

/**
 * Moxy presenter; pushService is used only in init, so it is not kept as a property.
 */
@InjectViewState
class LoadingPresenter(val configRepository: ConfigRepository, private val userSettingsRepository: UserSettingsRepository, private val sessionRepository: SessionRepository, private val checkForAppUpdateUseCase: CheckForAppUpdateUseCase, private val analyticAggregator: AnalyticAggregator, private val carBluetoothController: CarBluetoothController, private val brandingDataRepository: BrandingDataRepository, private val smsSignInInteractor: SmsSignInInteractor, pushService: PushService) : MvpPresenter<LoadingView>() {
    /**
     * Decides map versus login in onUpdateRejected. It is set true after a successful refresh or
     * relogin, and false when session data is unavailable without a retry.
     */
    var userLoggedIn = false
    /**
     * Gates showMap, which does nothing beyond the update check while this is false.
     */
    var isBrandingGet = false
    /**
     * Filled only by checkRegionSelection from the config's global JSON; until then every region
     * lookup finds nothing.
     */
    private var countries = listOf<Country>()


    /**
     * Branding cache and session are cleared on construction, so requestSettings always asks the
     * branding repository for fresh data.
     */
    init {
        brandingDataRepository.clearCache()
        sessionRepository.clean()
        pushService.resetFirst()
    }

    /**
     * Bluetooth subscription starts at first attach and ends in onDestroy;
     * onBluetoothPermissionGranted subscribes again after a permission prompt.
     */
    override fun onFirstViewAttach() {
        viewState.showTechMenu(userSettingsRepository.isHasAccessLevel)
        carBluetoothController.subscribe(bluetoothObserver)
    }

    /**
     * Not a Moxy lifecycle override, so the view must call it to cancel pending session work.
     */
    fun onDetach() {
        sessionRepository.cancelWork()
    }

    override fun onDestroy() {
        carBluetoothController.unSubscribe(bluetoothObserver)
        super.onDestroy()
    }

    /**
     * On config failure only a warning is logged and the loading flow goes no further.
     */
    fun onProcessLoading() {
        configRepository.updateCache(object : UpdateCacheCallback {
            override fun onSuccess() {
                requestSettings()
            }

            override fun onDataNotAvailable() {
                Log.w("lanvavex", "Can not update configs!!!")
            }
        })
    }

    /**
     * Password is the fallback when the cached branding, its authentication block or its mode is
     * null.
     */
    private fun redirectToLogin() {
        val authenticationMode: AuthMode
        val info = brandingDataRepository.cachedBrandingInfo
        authenticationMode = if (info != null && info.authentication != null && info.authentication.authenticationMode != null) {
            info.authentication.authenticationMode
        } else {
            AuthMode.Password
        }
        viewState.showLoginScreen(authenticationMode)
    }

    /**
     * Called when the user declines the update prompt. A logged-in user goes straight to the map,
     * bypassing the isBrandingGet check.
     */
    fun onUpdateRejected() {
        if (userLoggedIn) {
            viewState.showMapScreen()
        } else {
            redirectToLogin()
        }
    }

    fun onBluetoothPermissionGranted() {
        carBluetoothController.subscribe(bluetoothObserver)
    }

    fun onBluetoothButtonClick() {
        carBluetoothController.openCloseCar()
    }

    fun getCustomMenu(locale: String) {
        smsSignInInteractor.getCustomMenu(locale)
    }

    /**
     * Refreshes the same config cache as onProcessLoading but only notifies the view; a failure is
     * silently ignored.
     */
    fun requestFirebase() {
        configRepository.updateCache(object : UpdateCacheCallback {
            override fun onSuccess() {
                viewState.successRequestFirebase()
            }

            override fun onDataNotAvailable() {
            }
        })
    }

    /**
     * An empty global config skips region logic entirely. With coordinates, checkDistance runs
     * first. If it fails, an empty city opens an unpreselected region selection; otherwise a city
     * id match is tried, then the locale language. Without coordinates the same city-then-locale
     * order applies, without the distance check.
     */
    fun checkRegionSelection(ctx: Context, locale: Locale, coordinates: Coordinates?, city: String) {
        // Cleared first so a run with an empty global config leaves no stale countries behind.
        Constants.countries = listOf()
        val global = configRepository.global
        if (global.isEmpty()) {
            onProcessLoadingWithRegionSelection()
        } else {
            Constants.isUseRegionSelection = true
            // Each country is destructured as (id, _, locations); only the id and the location
            // list are used here.
            countries = CarBookingResponseData.gson.fromJson(global, Global::class.java).countries
            Constants.countries = countries.toMutableList()
            if (coordinates != null) {
                if (!checkDistance(ctx, coordinates, city)) {
                    if (city.isEmpty()) {
                        viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, null, "", null)
                    } else if (checkCountryByLocale(city, coordinates)) {
                        return
                    } else {
                        checkCountryByLocale(locale, coordinates)
                    }
                }
            } else {
                if (city.isEmpty()) {
                    viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, null, "", null)
                } else {
                    if (checkCountryByLocale(city, null)) {
                        return
                    }
                    checkCountryByLocale(locale, null)
                }
            }
        }
    }

    /**
     * Returns true only when it has sent the view to a region. First it looks for a region whose
     * centre lies within its radius, since distanceTo returns metres. For example, a centre 12,000
     * m away matches a radius of 15,000 but not one of 10,000. It then tries a city id match, and
     * finally reverse geocoding.
     */
    private fun checkDistance(context: Context, coordinates: Coordinates, city: String): Boolean {
        val location = Location("")
        location.latitude = coordinates.latitude
        location.longitude = coordinates.longitude
        // The first match in list order wins, so overlapping regions resolve to whichever country
        // and location comes first.
        for ((id, _, locations) in countries) {
            for (regionLocation in locations) {
                val regionCentre = Location("")
                regionCentre.latitude = regionLocation.lat
                regionCentre.longitude = regionLocation.lon
                val distance = location.distanceTo(regionCentre)
                if (distance <= regionLocation.radius) {
                    viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, regionLocation, id, coordinates)
                    return true
                }
            }
        }
        if (checkCountryByLocale(city, coordinates)) {
            return true
        }
        // Fall back to matching the reverse-geocoded country name
        val gcd = Geocoder(context, Locale.getDefault())
        try {
            // Only one result is requested; an IOException from the geocoder is caught below, and
            // the method then returns false.
            val addresses = gcd.getFromLocation(coordinates.latitude, coordinates.longitude, 1)
            val address = addresses.firstOrNull()
            val country = address?.countryName
            if (country != null) {
                for ((id, _, locations) in countries) {
                    // Substring match of the country id inside the localized country name; a match
                    // opens the country's first location.
                    if (country.contains(id) && locations.isNotEmpty()) {
                        viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, locations[0], id, coordinates)
                        return true
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Matches when the locale's language code is a substring of a country id with at least one
     * location. It returns nothing, so callers cannot tell whether the view was notified.
     */
    private fun checkCountryByLocale(locale: Locale, coordinates: Coordinates?) {
        for ((id, _, locations) in countries) {
            if (id.contains(locale.language) && locations.isNotEmpty()) {
                viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, locations.get(0), id, coordinates)
                return
            }
        }
    }

    /**
     * Exact equality between the city string and a location id; an empty city never matches.
     */
    private fun checkCountryByLocale(city: String, coordinates: Coordinates?): Boolean {
        if (city.isNotEmpty()) {
            for ((id, _, locations) in countries) {
                for (location in locations) {
                    if (location.id == city) {
                        viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, location, id, coordinates)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Entry point that skips region matching and goes straight to branding and session loading.
     */
    fun onProcessLoadingWithRegionSelection() {
        requestSettings()
    }

    /**
     * Controller events map to view states 0 for unavailable, 1 for disconnect, 2 for connecting
     * and 3 for any car state change.
     */
    private val bluetoothObserver: Observer = object : Observer {
        override fun onConnecting() {
            viewState.setBluetoothControlState(2)
        }

        override fun onDisconnect() {
            viewState.setBluetoothControlState(1)
        }

        override fun onUnavailable() {
            viewState.setBluetoothControlState(0)
        }

        override fun onCarStateChanged(carBluetoothState: CarBluetoothState) {
            viewState.setBluetoothControlState(3)
        }

        override fun onError(errorCause: Int) {
            viewState.showCarBluetoothError(errorCause)
        }

        override fun onRequestPermission() {
            viewState.requestBluetoothPermission()
        }

        override fun onRequestEnableLocation() {
            viewState.requestEnableLocation()
        }
    }

    /**
     * Signs in again with stored credentials and, on success, routes through showMap so the update
     * check still applies.
     */
    private fun relogin(email: String, password: String) {
        sessionRepository.signIn(email, password, object : SignInCallback {
            override fun onSignInSuccess(sessionData: SessionData) {
                userLoggedIn = true
                // Relogin runs only once branding has arrived.
                isBrandingGet = true
                showMap()
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                // Error code 3 sends the user to the login screen, any other error offers a retry
                if (errorCode == 3) {
                    showLoginScreen()
                } else {
                    viewState.showRetry()
                }
            }
        })
    }

    /**
     * Priority order: pending app update first, then an unfinished sign-up chat, then the login
     * screen.
     */
    private fun showLoginScreen() {
        if (checkForAppUpdateUseCase.execute()) {
            viewState.showUpdateAppMessage()
        } else if (userSettingsRepository.isSignupChatInProgress) {
            viewState.chatRegistration()
        } else {
            redirectToLogin()
        }
    }

    /**
     * A security-validated user has the sign-up chat flag cleared before routing, so later
     * launches no longer resume the chat.
     */
    private fun showMap() {
        val userData = sessionRepository.userData
        if (userData != null && userData.isValidatedBySecurity) {
            userSettingsRepository.isSignupChatInProgress = false
        }
        if (checkForAppUpdateUseCase.execute()) {
            viewState.showUpdateAppMessage()
        } else if (isBrandingGet) {
            viewState.showMapScreen()
        }
    }

    /**
     * Branding is loaded before the session refresh, because the unavailable-session path reads
     * the cached branding to choose between relogin and the login screen.
     */
    private fun requestSettings() {
        val loadBrandingInfoCallback: BrandingDataRepository.LoadBrandingInfoCallback = object : BrandingDataRepository.LoadBrandingInfoCallback {
            override fun onResult(brandingInfo: BrandingInfo) {
                sessionRepository.refreshUserData(object : RefreshCallback {
                    override fun onSuccess(sessionData: SessionData) {
                        // LoadingActivity.activity must be non-null here or the !! throws.
                        if (sessionData.isSignUpInProgress == true && Injector.getInstance().provideConfigComponent().configRepository.useNextAppSignupScreen) {
                            NextApp.goToSignUpChatScreen(LoadingActivity.activity!!)
                        } else {
                            val user = sessionData.user
                            // A blocked customer is sent to the login path with the sign-up chat
                            // flag cleared.
                            if (user != null && user.customerIsBlocked) {
                                userSettingsRepository.isSignupChatInProgress = false
                                showLoginScreen()
                            } else {
                                // When the sign-up chat is enabled by config or beta flag, an
                                // unvalidated user goes to chat registration. The early return
                                // leaves userLoggedIn and isBrandingGet unchanged.
                                if (configRepository.androidSignupChat || userSettingsRepository.isBetaFunctionsEnabled) {
                                    if (user != null && !user.isValidatedBySecurity) {
                                        viewState.chatRegistration()
                                        return
                                    }
                                }
                                userLoggedIn = true
                                if (user != null) {
                                    analyticAggregator.setupUserInfo(user)
                                }
                                isBrandingGet = true
                                // Registration is skipped when no Mindbox instance is available.
                                MindboxPushService.getInstance()?.registerUser(sessionData)
                                showMap()
                            }
                        }
                    }

                    // A logout is treated as unavailable data without retry, so it reaches the
                    // relogin or login branch.
                    override fun onLoggedOut() {
                        onDataNotAvailable(false)
                    }

                    // Retryable failures show the retry control. Otherwise, with cached
                    // Password-mode branding and both stored credentials non-empty, it attempts a
                    // silent relogin. Other modes or a missing credential go to the login screen,
                    // and missing branding falls back to retry.
                    override fun onDataNotAvailable(retry: Boolean) {
                        if (retry) {
                            viewState.showRetry()
                        } else {
                            userLoggedIn = false
                            if (brandingDataRepository.cachedBrandingInfo != null) {
                                if (brandingDataRepository.cachedBrandingInfo!!.authentication.authenticationMode == AuthMode.Password) {
                                    val email = userSettingsRepository.email
                                    val password = userSettingsRepository.password
                                    if (email.isEmpty() || password.isEmpty()) {
                                        showLoginScreen()
                                    } else {
                                        relogin(email, password)
                                    }
                                } else {
                                    showLoginScreen()
                                }
                            } else {
                                viewState.showRetry()
                            }
                        }
                    }
                })
            }

            // Branding failures are retried every 500 ms with no limit. Handler() binds to the
            // calling thread's Looper, so that thread must have one.
            override fun onDataNotAvailable() {
                val handler = Handler()
                handler.postDelayed({ requestSettings() }, 500)
            }
        }
        brandingDataRepository.requestBrandingInfo(loadBrandingInfoCallback)
    }
}
