/*
 * Shows or hides the car-radar countdown on the map screen each time session data arrives. When
 * the user has a radar that is searching now, it shows the time label, spins the radar button and
 * replaces any running one-second timer with a new RadarTimeTicker. Otherwise it hides the label,
 * stops the spin and disposes the timer. The timer's Disposable sits in a shared Ref, so this
 * handler, the ticker and stopRadarTime all cancel the same subscription.
 */
package online.lanvavex.app.Activities

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlin.jvm.internal.Ref
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.R
import online.lanvavex.app.utils.NullableWrapper
import java.util.concurrent.TimeUnit

internal class RadarStateHandler(
    private val activity: MapActivity,
    private val radarDisposable: Ref.ObjectRef<Disposable?>,
    private val kt: MapActivityKt
) : Function1<NullableWrapper<SessionData>, Unit> {
    override fun invoke(wrapper: NullableWrapper<SessionData>) {
        val carRadarParams = wrapper.value
            ?.user
            ?.carRadars
            ?.firstOrNull { it.isSearchingNow }
            ?.carRadarParams

        if (carRadarParams != null) {
            activity.findViewById<TextView>(R.id.mainRadarTime).visibility = View.VISIBLE
            val mainRadarImage = activity.findViewById<ImageButton>(R.id.mainRadarImage)
            // The rotation starts only when none is running, so repeated updates don't restart the
            // spin.
            if (mainRadarImage.animation == null) {
                mainRadarImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_infinite_120))
            }
            // Disposing the old timer first keeps a single ticker alive across repeated session
            // updates.
            radarDisposable.element?.dispose()
            // Emits at once and then every second, and is also registered in createDisposable so
            // it ends with the activity's other subscriptions.
            radarDisposable.element = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    RadarTimeTicker(carRadarParams, activity, kt, radarDisposable),
                    RadarTimerErrorLogger
                )
                .addTo(activity.createDisposable)
        } else {
            stopRadarTime(kt, activity, radarDisposable)
        }
    }

    companion object {
        /**
         * Works when no timer is running, because a null ref skips the dispose.
         */
        fun stopRadarTime(kt: MapActivityKt, activity: MapActivity, ref: Ref.ObjectRef<Disposable?>) {
            kt.mapActivity.findViewById<TextView>(R.id.mainRadarTime).visibility = View.GONE
            activity.findViewById<ImageButton>(R.id.mainRadarImage).clearAnimation()
            ref.element?.dispose()
            ref.element = null
        }
    }
}
