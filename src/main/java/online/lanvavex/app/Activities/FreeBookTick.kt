/*
 * Turns each elapsed-seconds tick into the toolbar's free-booking countdown by subtracting the
 * tick from the shared freeBookSeconds total.
 */
package online.lanvavex.app.Activities

import kotlin.jvm.internal.Ref

class FreeBookTick(
    private val freeBookSeconds: Ref.LongRef,
    private val kt: MapActivityKt,
    private val freeBookEndDelegate: Lazy<String>,
    private val minDelegate: Lazy<String>,
    private val secDelegate: Lazy<String>
) : (Long)->Unit {
    override fun invoke(seconds: Long) {
        val remaining = freeBookSeconds.element - seconds
        // Above two minutes it shows whole minutes by integer division: a total of 600 and a tick
        // of 100 leave 500, shown as 8; from 120 down to 1 it shows seconds.
        if (remaining > 120) {
            kt.accept(
                kt.toolbarStateManager.bookingRelay,
                MapActivityKt.ToolbarState.FreeBooking(
                    freeBookEndDelegate.value + ": ${remaining / 60} " + minDelegate.value
                )
            )
        } else if (remaining > 0) {
            kt.accept(
                kt.toolbarStateManager.bookingRelay,
                MapActivityKt.ToolbarState.FreeBooking(
                    freeBookEndDelegate.value + ": $remaining " + secDelegate.value
                )
            )
        } else {
            // At zero or below the timer is hidden.
            kt.hideFreeBookTimer()
        }
    }
}
