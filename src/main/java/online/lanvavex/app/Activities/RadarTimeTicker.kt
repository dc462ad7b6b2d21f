/*
 * Handles each one-second tick of the radar timer. While the radar's end time is still ahead, it
 * writes the remaining time into the label. Once that time has passed, it calls stopRadarTime,
 * which disposes this same timer through the shared ref.
 */
package online.lanvavex.app.Activities

import android.widget.TextView
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import online.lanvavex.app.DataModels.radar.UserCarRadar
import online.lanvavex.app.R

internal class RadarTimeTicker(
    private val carRadarParams: UserCarRadar.CarRadarParams,
    private val activity: MapActivity,
    private val kt: MapActivityKt,
    private val radarDisposable: Ref.ObjectRef<Disposable?>
) : Function1<Long, Unit> {
    override fun invoke(l: Long) {
        if (carRadarParams.endTime.isAfterNow) {
            activity.findViewById<TextView>(R.id.mainRadarTime).text = carRadarParams.timeLeft
        } else {
            RadarStateHandler.stopRadarTime(kt, activity, radarDisposable)
        }
    }
}
