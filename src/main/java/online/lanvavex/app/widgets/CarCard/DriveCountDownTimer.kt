/*
 * Counts down a drive and writes the remaining time into the driveTimer text inside the card's
 * driveState view, once a second. When it finishes, it shows zero and clears the card's isRunning
 * flag. It relies on the card exposing timer and isRunning, and on those views existing in the
 * card.
 */
package online.lanvavex.app.widgets.CarCard

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import java.util.Locale
import java.util.concurrent.TimeUnit
import online.lanvavex.app.R

/**
 * The 1000 passed to CountDownTimer is the tick interval in milliseconds.
 */
class DriveCountDownTimer(millis: Long, private val carCardView: CarCardView) : CountDownTimer(millis, 1000) {

    override fun onFinish() {
        // Cancels whatever timer the card currently holds, which may be this one.
        carCardView.timer?.cancel()
        carCardView.findViewById<View>(R.id.driveState)
            .findViewById<TextView>(R.id.driveTimer).text = "00:00"
        carCardView.isRunning = false
    }

    /**
     * Splits the remaining time into whole hours, minutes and seconds. For example, 3,725,000 ms
     * gives 1 h, 2 min and 5 s, shown as "01:02:05". Below an hour the hours field is dropped, so
     * 125,000 ms shows "02:05".
     */
    override fun onTick(millisUntilFinished: Long) {
        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))
        if (hours > 0) {
            carCardView.findViewById<View>(R.id.driveState)
                .findViewById<TextView>(R.id.driveTimer).text =
                String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            carCardView.findViewById<View>(R.id.driveState)
                .findViewById<TextView>(R.id.driveTimer).text =
                String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

}
