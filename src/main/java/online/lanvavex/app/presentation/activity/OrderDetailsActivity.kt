/*
 * Shows one past order on screen. The EXTRA_ORDER_ID string extra selects the Injector component
 * that supplies the presenter. showOrderDetails, the OrderDetailsView entry point, fills the car
 * header, totals and minute counters, and replaces the data of two RecyclerView lists for events
 * and payments; those adapters start empty. Resource booleans turn the colour prefix,
 * upper-casing, duration rows and booking date line on or off. The order details component is
 * destroyed in onStop only when the activity is finishing, so a configuration change keeps it.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import online.lanvavex.app.DataModels.OrderDetails
import online.lanvavex.app.R
import online.lanvavex.app.ServerConnectors.CarImageCache
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter
import online.lanvavex.app.presentation.view.OrderDetailsView

class OrderDetailsActivity : BaseLanvavexMvpActivity(), OrderDetailsView {
    companion object {
        /**
         * Key of the string extra holding the order id; provideOrderDetailsPresenter reads it from
         * the launching intent.
         */
        const val EXTRA_ORDER_ID = "order_id"
    }

    @InjectPresenter
    lateinit var orderDetailsPresenter: OrderDetailsPresenter

    override val startReceiver = false

    private lateinit var eventAdapter: EventsRecyclerViewAdapter
    private lateinit var paymentsAdapter: PaymentsRecyclerViewAdapter

    /**
     * The MVP library calls this instead of a default constructor, so the presenter is built from
     * the component created for this order id.
     */
    @ProvidePresenter
    fun provideOrderDetailsPresenter(): OrderDetailsPresenter =
            Injector.getInstance().provideOrderDetailsComponent(
                    intent.getStringExtra(EXTRA_ORDER_ID)
            ).orderDetailsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When shouldAbort returns true, nothing below runs, so the layout, toolbar and lateinit
        // adapters are never set; showOrderDetails depends on those adapters.
        if (shouldAbort()) return
        setContentView(R.layout.activity_order_details)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The `!!` needs the toolbar set just above; the title is blanked and its display is left
        // to the showToolbarTitle resource.
        with(supportActionBar!!) {
            title = ""
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(resources.getBoolean(R.bool.showToolbarTitle))
        }
        // Inside `with`, `this` is the new LinearLayoutManager, so it becomes the detailing list's
        // layout manager.
        with(LinearLayoutManager(this)) {
            findViewById<RecyclerView>(R.id.detailingList)
                    .layoutManager = this
        }
        findViewById<RecyclerView>(R.id.detailingList).isNestedScrollingEnabled = false
        // Starts with an empty list; showOrderDetails later swaps in the order's events.
        eventAdapter = EventsRecyclerViewAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.detailingList).adapter = eventAdapter

        with(LinearLayoutManager(this)) {
            findViewById<RecyclerView>(R.id.paymentsList)
                    .layoutManager = this
        }
        findViewById<RecyclerView>(R.id.paymentsList).isNestedScrollingEnabled = false
        paymentsAdapter = PaymentsRecyclerViewAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.paymentsList).adapter = paymentsAdapter

        // Hides all six duration labels and values together; showOrderDetails still writes the
        // minute texts into the hidden views.
        if (resources.getBoolean(R.bool.hide_duration_from_ride_reports)) {
            findViewById<TextView>(R.id.rentLabel).visibility = View.GONE
            findViewById<TextView>(R.id.parkLabel).visibility = View.GONE
            findViewById<TextView>(R.id.driveLabel).visibility = View.GONE
            findViewById<TextView>(R.id.bookMinutes).visibility = View.GONE
            findViewById<TextView>(R.id.parkMinutes).visibility = View.GONE
            findViewById<TextView>(R.id.driveMinutes).visibility = View.GONE
        }
    }

    /**
     * Loading has no visible state on this screen; hideLoading below is likewise empty.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showOrderDetails(orderDetails: OrderDetails) {
        CarImageCache.setCarImage(orderDetails.car.modelImageId, findViewById(R.id.carImage))
        // Builds "colour brand model". For example, with the colour flag on, colour "red", brand
        // "Kia" and model "Rio" give "red Kia Rio", while a null colour or the flag off gives "Kia
        // Rio". Kotlin's uppercase() is locale-invariant, so the upper-case flag yields "KIA RIO".
        findViewById<TextView>(R.id.carDescription).text = "${
        if (resources.getBoolean(R.bool.show_color_in_ride_details)) orderDetails.car.color
                ?.let { "$it " } ?: "" else ""
        }${orderDetails.car.brand} ${orderDetails.car.model}".let {
            if (resources.getBoolean(R.bool.uppercaseCarName)) it.uppercase() else it
        }
        findViewById<TextView>(R.id.carRegNumber).text = orderDetails.car.licencePlate
        // Run distance and cost are shown exactly as the strings supplied, with no formatting
        // here.
        findViewById<TextView>(R.id.totalRunDistance).text = orderDetails.totalRun
        findViewById<TextView>(R.id.totalCost).text = orderDetails.totalCost
        // Each counter becomes the number, a space and the minutes string through setMinutes.
        findViewById<TextView>(R.id.bookMinutes).setMinutes(orderDetails.freeBookMinutes)
        findViewById<TextView>(R.id.parkMinutes).setMinutes(orderDetails.parkMinutes)
        findViewById<TextView>(R.id.driveMinutes).setMinutes(orderDetails.driveMinutes)
        // Gives the adapter the new list reference, then a full refresh; no diffing happens, so
        // every visible row rebinds.
        eventAdapter.let {
            it.setDataSet(orderDetails.events)
            it.notifyDataSetChanged()
        }
        // With no payments, the label gets a second line holding the none string under the
        // payments_and_charges text. The label is changed only in this branch.
        if (orderDetails.payments.isEmpty()) {
            findViewById<TextView>(R.id.paymentsLabel).text = getString(R.string.payments_and_charges) +
                    "\n" +
                    getString(R.string.none)
        }
        paymentsAdapter.let {
            it.setDataSet(orderDetails.payments)
            it.notifyDataSetChanged()
        }

        // Under the mangoo flag, the booking time "day.month.year hour:min:sec" is reshown as "day
        // month-name year, hour:min" in the device locale. Both patterns use the 24-hour "HH"
        // field. A parse failure is only printed and leaves date null, and the date line hidden.
        if (resources.getBoolean(R.bool.mangoo)) {
          val bookDateTime = orderDetails.bookDateTime
          var date : Date? = null
          // SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll
          // into the next month instead of throwing.
          val originalFormat =  SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
          try {
            date = originalFormat.parse(bookDateTime)
          } catch (e: ParseException) {
            e.printStackTrace()
          }

          // The output drops the seconds and spells the month name in the device locale, with a
          // comma before the time.
          val targetFormat = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault())
          // When parsing fails, orderDateText keeps the visibility set by the layout.
          if (date != null) {
            val replaceDate = targetFormat.format(date)

            findViewById<TextView>(R.id.orderDateText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderDateText).text = replaceDate
          }
        }
    }

    override fun showRouteMap(imageBytes: ByteArray) {

    }

    override fun showMapError() {

    }

    /**
     * Shared by the three minute counters: 15 becomes "15", a space, then the minutes string read
     * from this view's resources.
     */
    private fun TextView.setMinutes(minutes: Int) {
        text = StringBuilder().apply {
            append(minutes)
            append(" ")
            append(this@setMinutes.resources.getString(R.string.minutes))
        }.toString()
    }

    /**
     * Only a finishing activity drops the order details component; a stop for rotation or
     * backgrounding leaves it in place.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            Injector.getInstance().destroyOrderDetailsComponent()
        }
    }

    /**
     * Inner class, so it can use the activity's layoutInflater and getString; it holds a
     * replaceable list reference instead of copying items.
     */
    private inner class EventsRecyclerViewAdapter(private var events: List<OrderDetails.Event>) :
            RecyclerView.Adapter<EventsRecyclerViewAdapter.EventViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            return EventViewHolder(layoutInflater.inflate(R.layout.detailing_list_item, parent,
                    false))
        }

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            // position indexes the current list directly, so a new list set through setDataSet
            // must be followed by a notify call to keep counts and binding in step.
            holder.setDataItem(events[position])
        }

        override fun getItemCount() = events.size

        /**
         * Only swaps the reference; the caller must notify the adapter, as showOrderDetails does.
         */
        fun setDataSet(events: List<OrderDetails.Event>) {
            this.events = events
        }

        inner class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Debug text that appends the row's current cost text.
             */
            override fun toString() =
                    "${super.toString()} '" + itemView.findViewById<TextView>(R.id.totalCost).text + "'"

            fun setDataItem(event: OrderDetails.Event) {
                itemView.findViewById<TextView>(R.id.eventType).text = event.eventType
                itemView.findViewById<TextView>(R.id.dateTime).text = event.dateTime
                // Events whose cost arrives as the string "null" show no cost or calculation
                if (event.periodCost != "null") {
                    itemView.findViewById<TextView>(R.id.totalCost).text = event.periodCost
                    // The calculation format receives the time delta, its seconds and the rate, in
                    // that order.
                    itemView.findViewById<TextView>(R.id.calculation).text = getString(R.string.detailing_calculation,
                            event.timeDelta,
                            event.timeDeltaSeconds,
                            event.rate)
                } else {
                    // Both views are cleared because holders are recycled and could still show an
                    // earlier event's cost.
                    itemView.findViewById<TextView>(R.id.totalCost).text = ""
                    itemView.findViewById<TextView>(R.id.calculation).text = ""
                }
            }
        }
    }

    /**
     * Same replaceable-list pattern as the events adapter, applied to payments.
     */
    private inner class PaymentsRecyclerViewAdapter(private var payments: List<OrderDetails.Payment>) :
            RecyclerView.Adapter<PaymentsRecyclerViewAdapter.PaymentViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
            return PaymentViewHolder(layoutInflater.inflate(R.layout.payment_list_item, parent, false))
        }

        override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
            holder.setDataItem(payments[position])
        }

        override fun getItemCount() = payments.size

        fun setDataSet(payments: List<OrderDetails.Payment>) {
            this.payments = payments
        }

        inner class PaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            override fun toString() =
                    "${super.toString()} '" + findViewById<TextView>(R.id.totalCost).text + "'"

            fun setDataItem(payment: OrderDetails.Payment) {
                itemView.findViewById<TextView>(R.id.comment).text = payment.description
                itemView.findViewById<TextView>(R.id.dateTime).text = payment.dateTime
                // Card amount may be null or empty, while bonuses are only checked for empty. An
                // empty value shows no amount in that view.
                if (!payment.cardAmount.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.cardPayment).text = payment.cardAmount
                } else itemView.findViewById<TextView>(R.id.cardPayment).text = ""
                // Both else branches clear text that a recycled holder may still show from an
                // earlier payment.
                if (payment.bonusesAmount.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.bonusesPayment).text = payment.bonusesAmount
                } else itemView.findViewById<TextView>(R.id.bonusesPayment).text = ""
            }
        }
    }
}
