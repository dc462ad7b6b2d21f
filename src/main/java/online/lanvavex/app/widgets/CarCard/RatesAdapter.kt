/*
 * Shows a list of rate cards for one vehicle type, where each rate is either a prepaid pack or a
 * per-minute rate. setAvailableRates stores the list with its currency labels, buy flag and free
 * minutes, then redraws every card, and each later bind reads those shared fields. A boolean
 * resource picks one of two layout families. In the tariff-selection cards, holders keep one
 * focused item that is moved by taps and by snap-position callbacks through selectItem, and
 * getRateId reports the focused pack's id. In the lines cards, onBindViewHolder fills text lines,
 * buttons and backgrounds directly. Booking and info taps pass rate ids out through the
 * constructor callbacks.
 */
package online.lanvavex.app.widgets.CarCard

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.PerMinuteRateData
import online.lanvavex.app.DataModels.RatePackData
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.TimeFormatter

/**
 * onReservedPressed receives a pack id, or "" from per-minute cards in the lines layout or when
 * is_any_time is set. onTariffInfoPressed receives (rateId, null) for per-minute cards and (null,
 * packId) for packs, so the receiver can tell the kind by which argument is non-null.
 */
class RatesAdapter(private val vehicleType: VehicleType, private var onReservedPressed: ((String) -> Unit)?, private val onTariffInfoPressed: ((String?, String?) -> Unit)?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnSnapPositionChangeListener {
    /**
     * Any rate that is neither a RatePack nor a PerMinuteRate is reported as this type and drawn
     * as a pack card.
     */
    private val RATE_PACK_TYPE = 1
    private val PER_MINUTE_TYPE = 2
    /**
     * setAvailableRates replaces this list as a whole. Adapter positions, focusedItem and the keys
     * of holders all index into it.
     */
    private var availableRates = listOf<Rate>()
    /**
     * Only the card click of lines pack cards calls this, and only while the user's order is in
     * Drive or Park.
     */
    var onRatePackClick: ((rate: Rate) -> Unit)? = null
    private var currency = ""
    private var currencyKm = ""
    /**
     * currencyKm is shown beside the per-km overrun cost, and currencyMin beside each per-minute
     * drive and park cost.
     */
    private var currencyMin = ""
    /**
     * Whole minutes taken from freeDriveTime by integer division, so 150 seconds gives 2 and 59
     * seconds gives 0. A value of 0 makes the free-minutes line invisible.
     */
    private var freeMinutes:Int = 0
    /**
     * In the lines layout, false gives every card the plain background, while true changes only
     * the current rate's background.
     */
    private var canBuy = false

    /**
     * Stays null until selectItem runs with a non-empty holders map. setAvailableRates does not
     * reset it, so the same index stays focused after a new list arrives.
     */
    private var focusedItem: Int? = null
    /**
     * Only tariff-selection holders are collected here, each under the position it was last bound
     * to. In the lines layouts this map stays empty, so snapping and selection do nothing.
     */
    private val holders = mutableMapOf<Int, SelectedViewHolder>()

    fun setAvailableRates(rates: List<Rate>, currency: String, currencyKm: String, currencyMin: String, canBuy: Boolean, freeDriveTime: Long) {
        this.availableRates = rates
        this.currency = currency
        this.currencyKm = currencyKm
        this.currencyMin = currencyMin
        this.canBuy = canBuy
        // freeDriveTime is given in seconds
        this.freeMinutes = (freeDriveTime / 60).toInt()
        // Every visible card is rebound, because the currency labels, canBuy and freeMinutes shape
        // all cards and not just changed ones.
        notifyDataSetChanged()
    }

    /**
     * Returns "" for an empty list, for no focused item or one past the list's end, or when the
     * focused item is a per-minute rate. Only a focused RatePack yields its id.
     */
    fun getRateId(): String {
        if (availableRates.isEmpty()) return ""

        val index = focusedItem

        if (index != null) {
            // getOrNull keeps a stale focus from throwing. For example, a focus of 3 over a new
            // list of two rates yields "".
            return when(availableRates.getOrNull(index)) {
                is RatePack -> availableRates[focusedItem!!].id
                else -> ""
            }
        } else {
            return ""
        }
    }

    /**
     * The view type comes from the rate's runtime class, so onBindViewHolder can later cast the
     * holder and the rate to match it.
     */
    override fun getItemViewType(position: Int): Int {
        return when(availableRates[position]) {
            is RatePack -> RATE_PACK_TYPE
            is PerMinuteRate -> PER_MINUTE_TYPE
            else -> RATE_PACK_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both creation and binding read the same resource, so a holder is always bound through
        // the layout family it was inflated for.
        val useTariffSelection = parent.context.resources.getBoolean(R.bool.use_tariff_selection)

        if (viewType == RATE_PACK_TYPE) {
            if (useTariffSelection) {
                return NewRatePackViewHolder(LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.anytime_rate_item_1, parent, false))
            } else {
                return RatePackViewHolder(LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.lines_rate_pack_item, parent, false))
            }
        } else if (viewType == PER_MINUTE_TYPE) {
            if (useTariffSelection) {
                return NewPerMinuteViewHolder(LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.anytime_rate_item_2, parent, false))
            } else {
                return PerMinuteViewHolder(LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.lines_rate_item, parent, false))
            }
        }
        // Reached only for a view type other than the two constants; such rates are inflated as
        // pack cards.
        if (useTariffSelection) {
            return NewRatePackViewHolder(LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.anytime_rate_item_1, parent, false))
        } else {
            return RatePackViewHolder(LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.lines_rate_pack_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return availableRates.size
    }

    /**
     * Called as the snapped card changes, so the selection marker follows scrolling as well as
     * taps.
     */
    override fun onSnapPositionChange(position: Int) {
        selectItem(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binds are never recycled, so a card scrolled back or redrawn gets a new holder. selectItem
        // reaches holders by position rather than asking the RecyclerView, so each bind records
        // its holder under its position.
        holder.setIsRecyclable(false)

        val rate = availableRates[position]
        val useTariffSelection = holder.itemView.context.resources.getBoolean(R.bool.use_tariff_selection)

        if (holder.itemViewType == RATE_PACK_TYPE) {
            if (useTariffSelection) {
                // The holder type was chosen in onCreateViewHolder from the same resource and view
                // type, so this cast matches the item type.
                val newRatePackViewHolder = holder as? NewRatePackViewHolder
                newRatePackViewHolder?.bind(rate as RatePack, position)

                // Recording the holder under its position lets later selectItem calls toggle its
                // marker without asking the RecyclerView.
                holders[position] = newRatePackViewHolder!!
            } else {
                val ratePackViewHolder = holder as? RatePackViewHolder

                // A tap on the whole card has two outcomes. While an order is in Drive or Park, it
                // passes the rate at the holder's current adapter position to onRatePackClick.
                // Otherwise it opens the server's HTML page for the pack bound here.
                holder.itemView.setOnClickListener {
                    val order = Injector.getInstance().provideSessionComponent().getSessionRepository().getUserData()?.order

                    if (order != null && (order.state == OrderState.Drive || order.state == OrderState.Park)) {
                        onRatePackClick?.invoke(availableRates[holder.adapterPosition])
                    } else {
                        ShowUrlService.showUrl(holder.itemView.context as FragmentActivity, Constants.getServerUrl() + "/api/rates/html?ratePackId=" + rate.id)
                    }

                }

                ratePackViewHolder?.itemView?.run {
                    // Only a RatePack is drawn. Any other rate leaves the inflated layout as it is
                    // apart from the card click.
                    when(rate) {
                        is RatePack -> {
                            findViewById<ImageButton>(R.id.buttonRateInfo).setOnClickListener { ShowUrlService.showUrl(this.context as FragmentActivity, Constants.getServerUrl() + "/api/rates/html?ratePackId=" + rate.id) }

                            findViewById<Button>(R.id.rentBtn).setOnClickListener {
                                onReservedPressed?.invoke(rate.id)
                            }

                            // Configuration decides whether the book button appears at all. When
                            // it appears, pressing it reports this pack's id.
                            findViewById<Button>(R.id.rentBtn).visibility = if (Injector.getInstance().provideConfigComponent().getConfigRepository().showBookButtonInRateCards) View.VISIBLE else View.GONE

                            findViewById<TextView>(R.id.textLine1).text = rate.ratePackData.lines?.line1
                            findViewById<TextView>(R.id.textLine2).text = rate.ratePackData.lines?.line2
                            findViewById<TextView>(R.id.textLine3).text = rate.ratePackData.lines?.line3
                            findViewById<TextView>(R.id.textLine4).text = rate.ratePackData.lines?.line4

                            // TextUtils.isEmpty treats null as empty, so a missing lines object or
                            // a blank line hides that row.
                            findViewById<TextView>(R.id.textLine1).visibility = if (TextUtils.isEmpty(rate.ratePackData.lines?.line1)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine2).visibility = if (TextUtils.isEmpty(rate.ratePackData.lines?.line2)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine3).visibility = if (TextUtils.isEmpty(rate.ratePackData.lines?.line3)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine4).visibility = if (TextUtils.isEmpty(rate.ratePackData.lines?.line4)) View.GONE else View.VISIBLE

                            val nameTextView = findViewById<TextView>(R.id.rate_pack_name_text_view)
                            nameTextView?.text = rate.name
                            findViewById<TextView>(R.id.rate_pack_price_text_view)?.text = rate.costInCops

                            // The included minutes are turned into text with the clipped day, hour
                            // and minute words from resources.
                            findViewById<TextView>(R.id.rate_pack_minutes_included_text_view)?.text = TimeFormatter.minutesToFormat(rate.minutesIncluded, context.getString(R.string.day_word_clipped), context.getString(R.string.hour_word_clipped), context.getString(R.string.minute_word_clipped))
                            findViewById<TextView>(R.id.rate_pack_millage_included_text_view)?.text = rate.mileageIncluded.toString()
                            findViewById<TextView>(R.id.rate_pack_overmillage_price_text_view)?.text = rate.overrunCostPerKm
                            findViewById<TextView>(R.id.rate_pack_currency_text_view)?.text = currency
                            findViewById<TextView>(R.id.rate_pack_overmillage_unit_price_text_view)?.text = currencyKm

                            // Scooter cards hide this group. Every other vehicle type shows it.
                            findViewById<Group>(R.id.group3)?.visibility = if (vehicleType == VehicleType.SCOOTER) View.GONE else View.VISIBLE

                            // When buying is allowed, only the current rate gets the can-buy
                            // background and the others keep the layout's own. When buying is not
                            // allowed, every card gets the plain background.
                            if (canBuy) {
                                if (rate.isCurrent) {
                                    findViewById<ConstraintLayout>(R.id.constraintLayout)?.setBackgroundResource(R.drawable.can_buy_rate_pack_background)
                                }
                            } else {
                                findViewById<ConstraintLayout>(R.id.constraintLayout)?.setBackgroundResource(R.drawable.card_rate_background)
                            }

                            // The current rate gets a bold black name, and its separator shows
                            // only when other rates follow; with a single rate there is nothing to
                            // separate. Every other rate gets a normal gray name and no separator.
                            if (rate.isCurrent) {
                                if (availableRates.size > 1) {
                                    findViewById<View>(R.id.rate_pack_current_separator)?.visibility = View.VISIBLE
                                } else {
                                    findViewById<View>(R.id.rate_pack_current_separator)?.visibility = View.GONE
                                }
                                nameTextView?.setTypeface(nameTextView.typeface, Typeface.BOLD)
                                nameTextView?.setTextColor(ContextCompat.getColor(context, android.R.color.black))
                            } else {
                                findViewById<View>(R.id.rate_pack_current_separator)?.visibility = View.GONE
                                nameTextView?.setTypeface(nameTextView.typeface, Typeface.NORMAL)
                                nameTextView?.setTextColor(ContextCompat.getColor(context, R.color.card_rate_gray_color))
                            }
                        }
                    }
                }
            }
        } else if (holder.itemViewType == PER_MINUTE_TYPE) {
            if (useTariffSelection) {
                val newPerMinuteViewHolder = holder as? NewPerMinuteViewHolder
                newPerMinuteViewHolder?.bind(rate as PerMinuteRate, position)

                holders[position] = newPerMinuteViewHolder!!
            } else {
                val perMinuteViewHolder = holder as? PerMinuteViewHolder

                // Per-minute cards always open the page by rateId, whatever the order state, and
                // never call onRatePackClick.
                holder.itemView.setOnClickListener {
                    ShowUrlService.showUrl(holder.itemView.context as FragmentActivity, Constants.getServerUrl() + "/api/rates/html?rateId=" + rate.id)
                }

                perMinuteViewHolder?.itemView?.run {
                    when(rate) {
                        is PerMinuteRate -> {
                            findViewById<ImageButton>(R.id.buttonRateInfo).setOnClickListener { ShowUrlService.showUrl(this.context as FragmentActivity, Constants.getServerUrl() + "/api/rates/html?rateId=" + rate.id) }

                            findViewById<Button>(R.id.rentBtn).setOnClickListener {
                                // The per-minute book button passes "" instead of the rate id.
                                onReservedPressed?.invoke("")
                            }

                            findViewById<Button>(R.id.rentBtn).visibility = if (Injector.getInstance().provideConfigComponent().getConfigRepository().showBookButtonInRateCards) View.VISIBLE else View.GONE

                            findViewById<TextView>(R.id.textLine1).text = rate.perMinuteRateData.lines?.line1
                            findViewById<TextView>(R.id.textLine2).text = rate.perMinuteRateData.lines?.line2
                            findViewById<TextView>(R.id.textLine3).text = rate.perMinuteRateData.lines?.line3
                            findViewById<TextView>(R.id.textLine4).text = rate.perMinuteRateData.lines?.line4
                            findViewById<TextView>(R.id.textLine5).text = rate.perMinuteRateData.lines?.line5

                            findViewById<TextView>(R.id.textLine1).visibility = if (TextUtils.isEmpty(rate.perMinuteRateData.lines?.line1)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine2).visibility = if (TextUtils.isEmpty(rate.perMinuteRateData.lines?.line2)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine3).visibility = if (TextUtils.isEmpty(rate.perMinuteRateData.lines?.line3)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine4).visibility = if (TextUtils.isEmpty(rate.perMinuteRateData.lines?.line4)) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.textLine5).visibility = if (TextUtils.isEmpty(rate.perMinuteRateData.lines?.line5)) View.GONE else View.VISIBLE

                            val nameTextView = findViewById<TextView>(R.id.rate_min_name_text_view)
                            nameTextView?.text = rate.name
                            findViewById<TextView>(R.id.rate_min_rent_rate_cost_text_view)?.text = rate.driveRate
                            findViewById<TextView>(R.id.rate_min_reserve_rate_cost_text_view)?.text = rate.parkRate
                            findViewById<TextView>(R.id.rate_min_rent_rate_unit_text_view)?.text = currencyMin
                            findViewById<TextView>(R.id.rate_min_reserve_rate_unit_text_view)?.text = currencyMin

                            // Same scooter rule as the pack cards, applied to this layout's group.
                            findViewById<Group>(R.id.group2)?.visibility = if (vehicleType == VehicleType.SCOOTER) View.GONE else View.VISIBLE

                            // Same background rule as the pack cards: canBuy marks only the
                            // current rate, and no canBuy gives every card the plain background.
                            if (canBuy) {
                                if (rate.isCurrent) {
                                    findViewById<ConstraintLayout>(R.id.constraintLayout)?.setBackgroundResource(R.drawable.can_buy_rate_pack_background)
                                }
                            } else {
                                findViewById<ConstraintLayout>(R.id.constraintLayout)?.setBackgroundResource(R.drawable.card_rate_background)
                            }

                            if (rate.isCurrent) {
                                if (availableRates.size > 1) {
                                    findViewById<View>(R.id.rate_min_current_separator).visibility = View.VISIBLE
                                } else {
                                    findViewById<View>(R.id.rate_min_current_separator).visibility = View.GONE
                                }
                                nameTextView?.setTypeface(nameTextView.typeface, Typeface.BOLD)
                                nameTextView?.setTextColor(ContextCompat.getColor(context, android.R.color.black))
                            } else {
                                findViewById<View>(R.id.rate_min_current_separator).visibility = View.GONE
                                nameTextView?.setTypeface(nameTextView.typeface, Typeface.NORMAL)
                                nameTextView?.setTextColor(ContextCompat.getColor(context, R.color.card_rate_gray_color))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the single selection marker. For example, with focus on 0 and a snap to 2, holder 0
     * hides its marker, focusedItem becomes 2, and holder 2 shows its marker if it has been bound.
     */
    private fun selectItem(position: Int) {
        // In the lines layout nothing is ever recorded, so this return keeps focusedItem null and
        // getRateId keeps returning "".
        if (holders.size == 0) return

        focusedItem?.let { holders[it]?.selectItem(false) }
        focusedItem = position
        // holders is keyed by adapter position. A position not bound yet gets its marker when
        // its bind below restores it.
        holders[position]?.selectItem(true)
    }

    /**
     * Plain holder for the lines pack layout. Its views are looked up and filled in
     * onBindViewHolder.
     */
    class RatePackViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Plain holder for the lines per-minute layout, filled the same way.
     */
    class PerMinuteViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * isCurrent is mutable, and it decides the bold name, the separator and the can-buy background
     * in the lines layout.
     */
    interface Rate {
        val id: String
        val name: String
        var isCurrent: Boolean
    }

    /**
     * driveRate and parkRate are ready-made strings shown as they are, followed by currencyMin.
     * perMinuteRateData carries the optional text lines.
     */
    data class PerMinuteRate(
        override val name: String = "",
        val driveRate: String = "",
        val parkRate: String = "",
        override var isCurrent: Boolean = false,
        override val id: String = "",
        val perMinuteRateData: PerMinuteRateData
    ): Rate

    /**
     * costInCops and overrunCostPerKm are shown as given strings. minutesIncluded goes through
     * TimeFormatter, and mileageIncluded is shown as a number.
     */
    data class RatePack(
        override val name: String = "",
        val costInCops: String = "",
        val minutesIncluded: Int = 0,
        val mileageIncluded: Int = 0,
        val overrunCostPerKm: String = "",
        override var isCurrent: Boolean = false,
        override val id: String = "",
        var ratePackData: RatePackData
    ): Rate

    /**
     * Inner, so its subclasses can read the adapter's currency labels, freeMinutes and
     * focusedItem, and can call the adapter's selectItem.
     */
    open inner class SelectedViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The marker is the view with id selected. It is GONE rather than INVISIBLE when
         * unselected, so it takes no space.
         */
        fun selectItem(selected: Boolean) {
            if (selected) {
                itemView.findViewById<View>(R.id.selected).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.selected).visibility = View.GONE
            }
        }
    }

    inner class NewRatePackViewHolder(itemView: View): SelectedViewHolder(itemView) {
        /**
         * Fills the card from the pack and the adapter's currencyKm, then wires its taps.
         */
        fun bind(item: RatePack, index: Int) {
            itemView.findViewById<TextView>(R.id.any_time_rate_pack_price_text_view).text = item.name
            itemView.findViewById<TextView>(R.id.any_time_rate_pack_excess_title_text_view).text = itemView.context.getString(R.string.excess_miliage) + ":"
            itemView.findViewById<TextView>(R.id.any_time_rate_pack_excess_rate_cost_text_view).text = item.overrunCostPerKm
            itemView.findViewById<TextView>(R.id.any_time_rate_pack_excess_rate_unit_text_view).text = currencyKm

            // mileageIncluded is passed as a format argument to the mileage_free string resource.
            itemView.findViewById<TextView>(R.id.any_time_rate_pack_millage_included_text_view).text = itemView.context.getString(R.string.mileage_free, item.mileageIncluded)

            // Uses layoutPosition at tap time instead of the bound index, so the tap focuses the
            // card where it sits now.
            itemView.setOnClickListener { this@RatesAdapter.selectItem(layoutPosition) }

            // Selecting before invoking the callback means a getRateId call made inside the
            // callback already returns this pack's id.
            itemView.findViewById<Button>(R.id.any_time_rate_pack_book_button).setOnClickListener {
                this@RatesAdapter.selectItem(layoutPosition)
                onReservedPressed?.invoke(item.id)
            }

            itemView.findViewById<ImageView>(R.id.any_time_rate_pack_image_view_info).setOnClickListener {
                onTariffInfoPressed?.invoke(null, item.id)
            }

            itemView.findViewById<Button>(R.id.any_time_rate_pack_book_button).text = TranslationTable.getString(R.string.reserveTitle)

            // A rebind restores the marker from focusedItem, so the new holder matches the current
            // selection. This also covers a position that selectItem could not reach before it was
            // bound.
            selectItem(focusedItem == index)
        }
    }

    inner class NewPerMinuteViewHolder(itemView: View): SelectedViewHolder(itemView) {
        /**
         * Fills the per-minute card from the rate, the adapter's currencyMin and freeMinutes, then
         * wires its taps.
         */
        fun bind(item: PerMinuteRate, index: Int) {
            itemView.findViewById<TextView>(R.id.any_time_rate_min_rent_rate_cost_text_view).text = item.driveRate + " " + currencyMin
            itemView.findViewById<TextView>(R.id.any_time_rate_min_reserve_title_text_view).text = itemView.context.getString(R.string.waiting) + ":"
            itemView.findViewById<TextView>(R.id.any_time_rate_min_reserve_rate_cost_text_view).text = item.parkRate
            itemView.findViewById<TextView>(R.id.any_time_rate_min_reserve_rate_unit_text_view).text = currencyMin

            // INVISIBLE, not GONE, keeps the line's space, so cards with and without free minutes
            // keep the same layout.
            if (freeMinutes == 0) {
                itemView.findViewById<TextView>(R.id.any_time_rate_min_millage_included_text_view).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.any_time_rate_min_millage_included_text_view).visibility = View.VISIBLE
            }
            // the translated text may use %d, %@ or {minutes} as the placeholder
            itemView.findViewById<TextView>(R.id.any_time_rate_min_millage_included_text_view).text = TranslationTable.getString(R.string.first_minutes_free)?.replace("%d", freeMinutes.toString())?.replace("%@", freeMinutes.toString())?.replace("{minutes}", freeMinutes.toString())

            itemView.setOnClickListener { this@RatesAdapter.selectItem(layoutPosition) }

            itemView.findViewById<Button>(R.id.any_time_rate_min_button_book).setOnClickListener {
                this@RatesAdapter.selectItem(layoutPosition)
                // When is_any_time is set, the book button reports "" as the id, the same as the
                // lines per-minute card. Otherwise it reports this rate's id.
                val isAnyTime = itemView.context.resources.getBoolean(R.bool.is_any_time)

                if (isAnyTime) {
                    onReservedPressed?.invoke("")
                } else {
                    onReservedPressed?.invoke(item.id)
                }
            }

            itemView.findViewById<ImageView>(R.id.any_time_rate_min_image_view_info).setOnClickListener {
                // Per-minute ids go in the first argument, the opposite of the pack cards.
                onTariffInfoPressed?.invoke(item.id, null)
            }

            itemView.findViewById<Button>(R.id.any_time_rate_min_button_book).text = TranslationTable.getString(R.string.reserveTitle)

            // Same marker restore as the pack holder, so a focused per-minute card keeps its
            // marker after being rebound.
            selectItem(focusedItem == index)
        }
    }
}
