/*
 * Exposes device, app, session and branding data to a page in a WebView through methods marked
 * @JavascriptInterface, and lets that page drive native navigation, the torch, camera permission,
 * the status-bar color, the browser and the share sheet. Data getters read repositories from the
 * Injector and return JSON strings built with Gson or JSONObject, or null or empty when nothing is
 * cached. Navigation methods cast the constructor's context to Activity, so the instance must be
 * built with an Activity. Every path that leaves the screen calls beforeActivityFinish before
 * finish. Torch state is held across calls in torchCamera.
 */
package online.lanvavex.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson

import java.util.LinkedHashMap

import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.PasswordLoginActivity
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.presentation.activity.BankCardsActivity
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.di.Injector

import org.json.JSONException
import org.json.JSONObject

class NextAppJavaScriptInterface(private val context: Context) {

    @JavascriptInterface
    fun getDeviceId(): String {
        return AdvertisingIdStorage.getAdvertisingId()
    }

    @JavascriptInterface
    fun getBrandingSettings(): String? {
        // Returns null to the page until branding info has been cached; after that the whole
        // object is serialized with Gson, so the page sees the field names as Gson writes them.
        val brandingInfo = Injector.getInstance().provideConfigComponent().brandingDataRepository.cachedBrandingInfo ?: return null
        return Gson().toJson(brandingInfo)
    }

    @JavascriptInterface
    fun getDeviceModel(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    @JavascriptInterface
    fun getPlatformVersion(): String {
        // The API level as a number string, such as "33", not the marketing version name.
        return Build.VERSION.SDK_INT.toString()
    }

    @JavascriptInterface
    fun getTargetName(): String {
        return Injector.getInstance().provideApplicationComponent()
                .userSettingsRepository.nextAppTargetName.run {
                    // Falls back to a fixed name when the stored target name is null or empty,
                    // since TextUtils.isEmpty treats both as empty.
                    if (TextUtils.isEmpty(this)) "bibicar" else this
                }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getLocation(): String? {
        // Only the last cached GPS fix is used and no fresh location is requested, so this returns
        // null when the GPS provider has no fix yet or when location permission is missing and
        // getLastKnownLocation throws SecurityException.
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val locationGPS = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (locationGPS != null) {
                // The result looks like {"lat":52.1,"lon":21.0}.
                val json = JSONObject()
                json.put("lat", locationGPS.latitude)
                json.put("lon", locationGPS.longitude)
                return json.toString()
            }
        } catch (e: java.lang.SecurityException) {
        }
        return null
    }

    @JavascriptInterface
    fun getTranslations(): String {
        // Returns an empty string, not null, while the translation cache holds no value; copying
        // the entries into a LinkedHashMap keeps the cache's iteration order in the JSON.
        return TranslationTable.cache.value?.let {
            JSONObject(LinkedHashMap<String, String>().apply {
                it.entries.forEach { e -> this[e.key] = e.value }
            }).toString()
        } ?: ""
    }

    @JavascriptInterface
    fun getAppVersion(): String? {
        return BuildConfig.VERSION_NAME
    }

    @JavascriptInterface
    fun getSessionId(): String {
        return Injector.getInstance().provideApplicationComponent()
                .userSettingsRepository.sessionId
    }

    @JavascriptInterface
    fun getUserState(): String? {
        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData ?: return null
        return Gson().toJson(userData)
    }

    @JavascriptInterface
    fun goToLoginScreen() {
        val brandingInfo = Injector.getInstance().provideConfigComponent().brandingDataRepository.cachedBrandingInfo ?: return

        // The when has no else branch, so it names every AuthMode value and each configured mode
        // maps to its own login screen.
        val loginActivity: Class<*>? = when (brandingInfo.authentication.authenticationMode) {
            AuthMode.Sms -> SmsLoginActivity::class.java
            AuthMode.Password -> PasswordLoginActivity::class.java
        }
        val intent = Intent(context, loginActivity)
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses
        // an existing login instance in the task and drops the activities above it instead of
        // stacking a second copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        context.startActivity(intent)

        (context as Activity).let {
            // The map data is refreshed before this screen finishes, as in the other leaving
            // paths.
            beforeActivityFinish()
            it.finish()
        }
    }

    @JavascriptInterface
    fun goToCarsMapScreen() {
        (context as Activity).let {
            it.startActivity(Intent(context, MapActivity::class.java))
            beforeActivityFinish()
            it.finish()
        }
    }

    @JavascriptInterface
    fun goToBankCardsScreen() {
        // Unlike the other navigation calls, failures here, including a context that is not an
        // Activity, are logged instead of being thrown back to the bridge.
        try {
            (context as Activity).let {
                it.startActivity(Intent(it, BankCardsActivity::class.java))
            }
        } catch (e: Exception) {
            Log.e("lanvavex", "", e)
        }
    }

    @JavascriptInterface
    fun goBack() {
        (context as Activity).let {
            beforeActivityFinish()
            it.finish()
        }
    }


    @JavascriptInterface
    fun showTranslationCodes(): Boolean {
        return Injector.getInstance().provideApplicationComponent().userSettingsRepository.isShowTranslationCodes
    }

    @JavascriptInterface
    fun setTitleBarColor(color: String) {
        if (TextUtils.isEmpty(color)) return
        // statusBarColor exists from Lollipop on, so older devices skip the change entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = (context as Activity).window
            // A value without a leading hash gets one, so "ff0000" and "#ff0000" give the same
            // color; Color.parseColor also accepts names such as "red".
            val parsed = Color.parseColor(if (color.startsWith("#")) color else "#" + color)

            // finally change the color, on the UI thread: the page calls in on the bridge's thread
            context.runOnUiThread { window.statusBarColor = parsed }
        }
    }

    /**
     * The camera that keeps the torch on: the torch goes out when it is released.
     */
    private var torchCamera: Camera? = null

    @JavascriptInterface
    fun switchTorch(enabled: Boolean) {
        (torchCamera ?: Camera.open()).let {
            // Enabling reuses the camera already held or opens the default one, and the running
            // preview is what keeps the torch lit; disabling stops and releases whichever camera
            // it got and forgets it.
            val parameters = it.parameters
            if (enabled) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                it.parameters = parameters
                it.startPreview()
                torchCamera = it
            } else {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                it.stopPreview()
                it.release()
                torchCamera = null
            }
        }
    }

    /**
     * Puts the torch out when the page's screen closes.
     */
    fun releaseTorch() {
        torchCamera?.release()
        torchCamera = null
    }

    @JavascriptInterface
    fun requestCameraPermission() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (!hasPermissions(permissions)) {
            // The user's answer arrives in the activity's permission-result callback under request
            // code 122; nothing is requested when the permission is already granted.
            ActivityCompat.requestPermissions(context as Activity, permissions, 122)
        }
    }

    @JavascriptInterface
    fun hasCameraPermission(): Boolean {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        return hasPermissions(permissions)
    }

    @JavascriptInterface
    fun openBrowser(url: String) {
        try {
            // The selector intent targets the user's default browser app rather than any activity
            // that can view the URL; if nothing can handle it, the exception is logged and the
            // call does nothing.
            val selectorIntent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_BROWSER")
            selectorIntent.data = Uri.parse(url)
            context.startActivity(selectorIntent)
        } catch (e: Exception) {
            Log.e("lanvavex", "", e)
        }
    }

    @JavascriptInterface
    fun shareText(text: String) {
        try {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
            }

            // The chooser has an empty title and lets the user pick which app receives the plain
            // text.
            val shareIntent = Intent.createChooser(sendIntent, "")
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            Log.e("lanvavex", "", e)
        }
    }

    /**
     * Check if the context entered has the permission to use
     * @param permissions the permissions asked
     * @return Returns True If all permission are granted
     * False if at least one is denied
     */
    private fun hasPermissions(permissions: Array<String>?): Boolean {
        // Below Android M permissions are granted at install time, so the check is skipped and
        // true is returned; a null or empty array also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    @JavascriptInterface
    fun getBundleId(): String {
        return context.packageName
    }

    @JavascriptInterface
    fun getAppsFlyerId(): String {
        // Returns an empty string when the AppsFlyer library has no UID for this context.
        return if (AppsFlyerLib.getInstance().getAppsFlyerUID(context) == null) "" else AppsFlyerLib.getInstance().getAppsFlyerUID(context).toString()
    }

    @JavascriptInterface
    fun isNextFrame(): Boolean {
        return false
    }

    @JavascriptInterface
    fun getPlatformType(): String {
        return "Android"
    }

    fun beforeActivityFinish() {
        // Asks the map presenter to reload its data, tagged with the "NextApp" source string, so
        // the map is current once this screen is gone; goToLoginScreen, goToCarsMapScreen and
        // goBack call this before finish.
        Injector.getInstance().provideMapComponent().mapPresenter.refreshData("NextApp")
    }
}
