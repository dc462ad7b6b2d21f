/*
 * Checks the ride-details screen for a ride finished on the local backend, opened with that ride's
 * id in its Intent. The test waits for three event rows and one payment row, then reads the header
 * fields and the texts in each row. It then binds a second set of details to the same screen. Rows
 * reused from the first binding must show empty text wherever the new data has no cost or amount.
 */
package online.lanvavex.app.presentation.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.Activities.finishedRide
import online.lanvavex.app.Activities.waitFor
import online.lanvavex.app.DataModels.OrderDetails
import online.lanvavex.app.R
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest {
    @Test
    fun aRidesDetailsShowTheServersEventsAndPayments() {
        val server = startStandInBackend()
        try {
            markLoadingScreenRun()
            finishedRide(server)
            val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity::class.java)
                    .putExtra(OrderDetailsActivity.EXTRA_ORDER_ID, server.lastRideId("79990000001"))

            val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()

            val events = details.findViewById<RecyclerView>(R.id.detailingList)
            val payments = details.findViewById<RecyclerView>(R.id.paymentsList)
            // Children are counted, not adapter items, so the rows are laid out before their texts
            // are read.
            waitFor { events.childCount == 3 && payments.childCount == 1 }
            assertEquals(listOf("Kappa Sedan", "A101AA", "1.0", "90.00", "10 min"),
                    listOf(R.id.carDescription, R.id.carRegNumber, R.id.totalRunDistance, R.id.totalCost, R.id.driveMinutes)
                            .map { details.findViewById<TextView>(it).text.toString() })
            assertEquals(listOf("Book", "Drive", "Park"), (0..2).map { row(events, it, R.id.eventType) })
            assertEquals(listOf("90.00", "9:30 (570 s) at 9.00 a minute"), listOf(R.id.totalCost, R.id.calculation).map { row(events, 1, it) })
            assertEquals(listOf("Ride A101AA, unpaid", "0.00", "0.00"),
                    listOf(R.id.comment, R.id.cardPayment, R.id.bonusesPayment).map { row(payments, 0, it) })

            // shown again, the rows bound before show no cost or amount where the new ones have none
            details.showOrderDetails(OrderDetails(events = List(3) { OrderDetails.Event(eventType = "Idle", periodCost = "null") },
                    payments = listOf(OrderDetails.Payment(description = "Refund", cardAmount = ""))))
            waitFor { row(events, 1, R.id.eventType) == "Idle" && row(payments, 0, R.id.comment) == "Refund" }
            // Six empty strings: the cost and the calculation for each of the three event rows.
            assertEquals(List(6) { "" }, (0..2).flatMap { listOf(row(events, it, R.id.totalCost), row(events, it, R.id.calculation)) })
            assertEquals(listOf("", ""), listOf(R.id.cardPayment, R.id.bonusesPayment).map { row(payments, 0, it) })
        } finally {
            server.stop()
        }
    }

    /**
     * Reads by child index, which matches the adapter position while the list is unscrolled and
     * the first rows are laid out from the top.
     */
    private fun row(list: RecyclerView, index: Int, id: Int) = list.getChildAt(index).findViewById<TextView>(id).text.toString()
}
