/*
 * Base for MVP activities. It redirects to the loading screen when that has not yet launched, logs
 * lifecycle calls, runs translation processing on each content layout, and wraps the layout
 * inflater and resources in app-specific types. A connectivity receiver is registered from
 * onResume to onPause unless a subclass turns startReceiver off. Two disposables follow the
 * lifecycle: startDisposable is cleared in onStop so it can be reused after the next start, while
 * createDisposable is disposed in onDestroy.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.content.IntentFilter
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDelegate
import com.arellomobile.mvp.MvpAppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.LanvaVexResourcesKt
import online.lanvavex.app.NetworkConnectivityReceiver
import online.lanvavex.app.TranslationsXmlProcessor
import online.lanvavex.app.utils.logMethod

abstract class BaseLanvavexMvpActivity : MvpAppCompatActivity() {
    companion object {
        /**
         * Runs once, when the companion object is first loaded.
         */
        init {
            // allow vector drawables to be used from resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Returns true after starting the loading screen and finishing this activity, so callers
         * should stop setting up.
         */
        fun shouldAbort(activity: Activity): Boolean {
            if (!LoadingActivity.launched) {
                launchLoading(activity)
                return true
            }
            return false
        }

        fun launchLoading(activity: Activity) {
            activity.startActivity(LoadingActivity.newIntent())
            activity.finish()
        }
    }

    val createDisposable = CompositeDisposable()
    val startDisposable = CompositeDisposable()

    private val networkConnectivityReceiver = NetworkConnectivityReceiver()

    protected fun shouldAbort(): Boolean {
        return BaseLanvavexMvpActivity.shouldAbort(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        logMethod()

        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after super so the inflated views exist for the processor to work on.
        TranslationsXmlProcessor.processActivityXml(layoutResID, this)
    }

    override fun getLayoutInflater(): LayoutInflater {
        // Each call wraps a new LanvaVexLayoutInflater around the base inflater.
        return LanvaVexLayoutInflater(super.getLayoutInflater(), this)
    }

    override fun onStart() {
        logMethod()

        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The register and unregister calls must see the same value, so a subclass override should
        // not change between onResume and onPause.
        if (startReceiver) {
            registerReceiver(networkConnectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        }
    }

    override fun onPause() {
        if (startReceiver) {
            unregisterReceiver(networkConnectivityReceiver)
        }
        super.onPause()
    }

    override fun onStop() {
        logMethod()

        // clear disposes current subscriptions but still accepts new ones after the next onStart.
        startDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        logMethod()

        // dispose also disposes anything added afterwards at once.
        createDisposable.dispose()
        super.onDestroy()
    }

    protected open val startReceiver = true

    fun showLoginScreen() = BaseLanvavexActivity.showLoginScreen(this)

    var lanvaVexResources: LanvaVexResourcesKt? = null

    override fun getResources(): Resources {
        // Built once from the base assets, display metrics and configuration, then reused for the
        // activity's lifetime.
        if (lanvaVexResources == null) {
            lanvaVexResources = LanvaVexResourcesKt(super.getAssets(), super.getResources().displayMetrics, super.getResources().configuration)
        }
        return lanvaVexResources!!
    }
}
