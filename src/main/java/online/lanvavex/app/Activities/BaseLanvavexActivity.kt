/*
 * Base activity that sends resource lookups and layout inflation through the app's own wrappers
 * and logs its create, start, stop and destroy callbacks. Layouts set by resource id are handed to
 * TranslationsXmlProcessor after the platform has inflated them. Subclasses add Rx subscriptions
 * to two sets: one lives until onStop and the other until onDestroy. The companion's
 * showLoginScreen cancels session work and restarts the app at LoadingActivity in a fresh task.
 */
package online.lanvavex.app.Activities

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable

import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.LanvaVexResourcesKt
import online.lanvavex.app.TranslationsXmlProcessor
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.KotlinUtils

abstract class BaseLanvavexActivity : AppCompatActivity() {
    /**
     * Disposed in onDestroy; a disposed CompositeDisposable disposes anything added to it
     * afterwards at once.
     */
    val createDisposable = CompositeDisposable()
    /**
     * Cleared rather than disposed in onStop, so subscriptions added after a later onStart are
     * still kept.
     */
    val startDisposable = CompositeDisposable()

    /**
     * Built on the first getResources call and reused for the rest of the activity's life.
     */
    var lanvaVexResources: LanvaVexResourcesKt? = null

    protected fun shouldAbort(): Boolean {
        return BaseLanvavexMvpActivity.shouldAbort(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        KotlinUtils.logMethod(this)
        super.onCreate(savedInstanceState)
    }


    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after super, once the layout has been inflated into the activity.
        TranslationsXmlProcessor.processActivityXml(layoutResID, this)
    }

    override fun getLayoutInflater(): LayoutInflater {
        // Each call wraps a new LanvaVexLayoutInflater around the platform one.
        return LanvaVexLayoutInflater(super.getLayoutInflater(), this)
    }

    override fun onStart() {
        KotlinUtils.logMethod(this)
        super.onStart()
    }

    override fun onStop() {
        KotlinUtils.logMethod(this)
        startDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        KotlinUtils.logMethod(this)
        createDisposable.dispose()
        super.onDestroy()
    }


    fun showLoginScreen() {
        showLoginScreen(this)
    }

    protected fun requestPortrait() {
        // No portrait request is made on API level 26; on other levels an IllegalStateException
        // from setting it is logged instead of thrown.
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            try {
                requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (e: IllegalStateException) {
                KotlinUtils.logException(e)
            }
        }
    }

    override fun getResources(): Resources {
        if (lanvaVexResources == null) {
            // Uses the super getters, since calling this.getResources here would recurse into this
            // method.
            lanvaVexResources = LanvaVexResourcesKt(super.getAssets(), super.getResources().displayMetrics, super.getResources().configuration)
        }
        return lanvaVexResources!!
    }

    companion object {
        fun showLoginScreen(activity: Activity) {
            KotlinUtils.logMethod(this)

            // Session work is cancelled before leaving the current screen.
            Injector.getInstance().provideSessionComponent()
                .sessionRepository
                .cancelWork()
            val intent = LoadingActivity.newIntent()
            // CLEAR_TASK with NEW_TASK removes the task's existing activities, so LoadingActivity
            // becomes the only one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()

        }
    }
}
