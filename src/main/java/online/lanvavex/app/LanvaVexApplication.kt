/*
 * Starts the application: sets the shared instance, builds the dependency component, starts Joda
 * time and third-party SDKs, and registers analytics delegates, some only when their key resource
 * is non-empty. After TranslationTable.init finishes, getResources switches from the platform
 * resources to a single LanvaVexResourcesKt, while getBaseResources still reaches the platform
 * ones.
 */
package online.lanvavex.app

import android.content.res.Resources
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.appsflyer.AppsFlyerLib
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.facebook.FacebookSdk
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.vk.sdk.VKSdk
import io.fabric.sdk.android.Fabric
import java.util.UUID
import net.danlew.android.joda.JodaTimeAndroid
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.KotlinUtils
import rx_activity_result2.RxActivityResult

class LanvaVexApplication : MultiDexApplication() {
    var translationTableInitCalled = false
    var lanvaVexResources: LanvaVexResourcesKt? = null

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Set before anything else that may read LanvaVexApplication.instance, such as the lazy
        // paths of ApplicationDebugLogger; reading it before onCreate throws because it is
        // lateinit.
        instance = this

        Fabric.with(Fabric.Builder(this).kits(Crashlytics(), Answers()).debuggable(true).build())

        // The component must exist before AdvertisingAnalytics resolves its lazy repository and
        // client through the Injector on its first event.
        Injector.getInstance().buildApplicationComponent(this)
        JodaTimeAndroid.init(this)

        if (applicationContext.getString(R.string.ga_api_key).isNotEmpty())
            Analytics.add(GoogleAnalytics(applicationContext.getString(R.string.ga_api_key), this))


        Log.d("AppsFlyerLib", AppsFlyerLib.getInstance().sdkVersion);
        Log.d("Facebook", FacebookSdk.getSdkVersion());

        // Retrieved before AdvertisingAnalytics is added, since its events compare against this
        // stored id.
        AdvertisingIdStorage.retrieveAdvertisingId(this)

        if (applicationContext.getString(R.string.appsflyer_tracking_key).isNotEmpty())
            Analytics.add(FlyerAnalytics(applicationContext.getString(R.string.appsflyer_tracking_key), this))

        Analytics.add(AdvertisingAnalytics())

        if (applicationContext.getString(R.string.facebook_app_id).isNotEmpty()) {
            try {
                FacebookSdk.sdkInitialize(applicationContext)
            } catch (e: Exception) {
                KotlinUtils.logException(e)
            }

            Analytics.add(FacebookAnalytics(applicationContext.getString(R.string.facebook_app_id), this))
        }

        try {
            VKSdk.initialize(applicationContext)
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        RxPaparazzo.register(this)
        RxActivityResult.register(this)

        TranslationTable.init()
        // Set only after init returns, so any resource lookups during the table's own setup still
        // get the platform resources.
        translationTableInitCalled = true
    }

    override fun getResources(): Resources {
        // One LanvaVexResourcesKt is built on first use from the base assets, metrics and
        // configuration, then reused.
        return if (!translationTableInitCalled) super.getResources() else {
            if (lanvaVexResources == null)
                lanvaVexResources = LanvaVexResourcesKt(super.getAssets(), super.getResources().displayMetrics, super.getResources().configuration)
            lanvaVexResources!!
        }
    }

    fun getBaseResources(): Resources {
        return super.getResources()
    }

    companion object {
        /**
         * Renames the Java getter to instance() so that it does not clash with the explicit
         * getInstance() below.
         */
        @get:JvmName("instance")
        lateinit var instance: LanvaVexApplication
            private set

        /**
         * The same as instance, for the callers that ask in getter form.
         */
        fun getInstance(): LanvaVexApplication = instance

        //random id of this app run, written into the debug log lines
        val traceNumber = UUID.randomUUID().toString()
    }
}
