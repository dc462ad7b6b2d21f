/*
 * A panel that shows a running order's price line, an overmileage or caption line, a pin code, and
 * one action button, all looked up by view id from the inflated layout. There are two update
 * overloads, and each rewrites these views from scratch. The three-argument form takes a rate and
 * a vehicle type. The six-argument form also handles a rate-pack ticket, lock parameters and the
 * order stage. Clicks on the action button are forwarded to a single listener held in
 * onButtonClick.
 */
package online.lanvavex.app.widgets.CarCard

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import online.lanvavex.app.DataModels.LockParameters
import online.lanvavex.app.R
import online.lanvavex.app.utils.TimeFormatter

class CurrentRateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating first is required, because every findViewById in the update calls below looks
        // up views in this layout.
        inflate(context, R.layout.current_order_block, this)
        // Sets a starting state with no rate, ticket or lock. Traced through the second update: it
        // shows the button with blink_title, because DEFAULT is not SCOOTER and NO_ORDER is not
        // DRIVE.
        update("", null, null, null,  VehicleType.DEFAULT, OrderStage.NO_ORDER)
    }

    /**
     * The button's click lambda reads this field at click time, so a listener set later still
     * receives the clicks. A null listener makes the click do nothing.
     */
    private var onButtonClick : (() -> Unit)? = null
    fun onButtonClick(listener : (() -> Unit)?) {
        onButtonClick = listener
    }

    /**
     * Fills the panel from a rate alone. The currency is shown without the per-minute suffix that
     * the other overload appends.
     */
    fun update(currentRate : CurrentRate, currency : String, vehicleType : VehicleType) {
        findViewById<TextView>(R.id.currentRatePriceTextView).text = currentRate.currentRate
        findViewById<TextView>(R.id.currentOrderCurrencyTextView).text = currency

        findViewById<TextView>(R.id.overmileageTextView).isVisible = true

        // Picks the second line. With no overmileage data, it shows the rate caption in the light
        // color. If the distance or the cost is above zero, it shows red formatted text. For
        // example, distance 0 and cost 5 turns the line red. Zero for both falls back to the
        // caption.
        if(currentRate.overmileage == null) {
            val overmileageTextView = findViewById<TextView>(R.id.overmileageTextView)
            overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.lightTextColor))
            overmileageTextView.setText(R.string.current_rate_title)
        } else if(currentRate.overmileage.cost > 0 || currentRate.overmileage.distance > 0) {
            val overmileageTextView = findViewById<TextView>(R.id.overmileageTextView)
            overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.light_red_color))
            overmileageTextView.text = String.format(overmileageTextView.context.getString(R.string.overmileage_formatting), currentRate.overmileage.distance, currentRate.overmileage.cost, currency)
        } else {
            val overmileageTextView = findViewById<TextView>(R.id.overmileageTextView)
            overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.lightTextColor))
            overmileageTextView.setText(R.string.current_rate_title)
        }

        // Both are hidden first, so that only the branch below decides which one ends up visible.
        findViewById<Group>(R.id.pincodeGroup).isVisible = false
        findViewById<Button>(R.id.refuelOrBlinkButton).isVisible = false
        // With no lock parameters, the action button appears: blink for scooters, refuel for every
        // other type. With lock parameters, the pin group shows the pin instead.
        if (currentRate.lockParameters == null) {
            findViewById<Button>(R.id.refuelOrBlinkButton).apply {
                isVisible = true
                setOnClickListener { onButtonClick?.invoke() }
                text = context.getString(when(vehicleType) {
                    VehicleType.SCOOTER -> R.string.blink_title
                    else -> R.string.refuel_title
                })
            }
        } else {
            findViewById<Group>(R.id.pincodeGroup).isVisible = true
            findViewById<Button>(R.id.refuelOrBlinkButton).isVisible = false
            findViewById<TextView>(R.id.pinCodeTextView).text = currentRate.lockParameters?.pin
        }
    }

    /**
     * Each block is applied in turn, so later blocks override earlier ones on the views they
     * share. When both a rate and a ticket are given, the ticket's remaining time, "left" label
     * and rate-pack caption replace the rate's text. A null rate or ticket leaves those views as
     * they were.
     */
    fun update(currency : String, currentRate: CurrentRate?, carTicket: CarTicket?, lockParameters: LockParameters?, vehicleType : VehicleType, orderStage: OrderStage) {
        if(currentRate != null) {
            findViewById<Group>(R.id.pincodeGroup).isVisible = false
            findViewById<TextView>(R.id.currentRatePriceTextView).apply {
                isVisible = true
                text = currentRate.currentRate
            }
            findViewById<TextView>(R.id.currentOrderCurrencyTextView).apply {
                isVisible = true
                // The currency string is followed directly by the per-minute suffix resource, with
                // no separator added.
                text = currency + context.getString(R.string.rub_min)
            }
            if(currentRate.overmileage == null) {
                val overmileageTextView = findViewById<TextView>(R.id.overmileageTextView)
                overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.lightTextColor))
                overmileageTextView.setText(R.string.current_rate_title)
            } else if(currentRate.overmileage.cost > 0 || currentRate.overmileage.distance > 0) {
                val overmileageTextView = findViewById<TextView>(R.id.overmileageTextView)
                overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.light_red_color))
                overmileageTextView.text = String.format(overmileageTextView.context.getString(R.string.overmileage_formatting), currentRate.overmileage.distance, currentRate.overmileage.cost, currency)
            } else {
                val overmileageTextView = findViewById<TextView>(R.id.overmileageTextView)
                overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.lightTextColor))
                overmileageTextView.setText(R.string.current_rate_title)
            }
        }
        if(carTicket != null) {
            findViewById<TextView>(R.id.currentRatePriceTextView).apply {
                isVisible = true
                // The ticket's validFor is passed to TimeFormatter together with the clipped day,
                // hour, minute and second words.
                text = TimeFormatter.secondsToFormat(
                    carTicket.validFor,
                    context.getString(R.string.day_word_clipped),
                    context.getString(R.string.hour_word_clipped),
                    context.getString(R.string.minute_word_clipped),
                    context.getString(R.string.second_word_clipped)
                )
            }
            findViewById<TextView>(R.id.currentOrderCurrencyTextView).apply {
                isVisible = true
                text = context.getString(R.string.left_title)
            }
            findViewById<TextView>(R.id.overmileageTextView).apply {
                setTextColor(ContextCompat.getColor(this.context, R.color.lightTextColor))
                text = this.context.getString(R.string.rate_pack_title)
            }
        }
        // The label depends on the type and the stage. A scooter outside DRIVE shows blink. A
        // scooter in DRIVE keeps whatever text the button already had. Other vehicles show refuel
        // in DRIVE and blink otherwise. The listener is attached in every case.
        if (lockParameters == null) {
            findViewById<Button>(R.id.refuelOrBlinkButton).apply {
                isVisible = true
                if (vehicleType == VehicleType.SCOOTER) {
                    if(orderStage != OrderStage.DRIVE) {
                        text = context.getString(R.string.blink_title)
                    }
                } else {
                    if(orderStage == OrderStage.DRIVE) {
                        text = context.getString(R.string.refuel_title)
                    } else {
                        text = context.getString(R.string.blink_title)
                    }
                }
                setOnClickListener { onButtonClick?.invoke() }
            }
        } else {
            // Only a lock type exactly equal to "Electric" keeps the button, relabelled as unlock.
            // Any other type hides the button and removes its click listener.
            if(lockParameters.type == "Electric") {
                findViewById<Button>(R.id.refuelOrBlinkButton).apply {
                    isVisible = true
                    text = this.context.getString(R.string.unlockButtonText)
                    setOnClickListener { onButtonClick?.invoke() }
                }
            } else {
                findViewById<Button>(R.id.refuelOrBlinkButton).apply {
                    isVisible = false
                    setOnClickListener(null)
                }
            }
            // The pin group appears only for a non-null, non-empty pin. Otherwise it is hidden,
            // which overrides nothing, since the rate block above also hid it.
            if (!lockParameters.pin.isNullOrEmpty()) {
                findViewById<Group>(R.id.pincodeGroup).isVisible = true
                findViewById<TextView>(R.id.pinCodeTextView).text = lockParameters.pin
            } else {
                findViewById<Group>(R.id.pincodeGroup).isVisible = false
            }
        }
    }
}
