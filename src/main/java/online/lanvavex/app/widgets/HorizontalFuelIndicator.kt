/*
 * Draws a fuel or charge gauge as a row of equal-width colored cells next to a bold percentage
 * label and a hint. The constructor reads the ScaleFuelIndicator attributes, inflates the layout
 * and appends cellCount cells to cellsContainer. setCarData then recolors those same cells and
 * rewrites the label, charging icon and hint from a CarData. Cells fill from index 0 upward, and
 * at or below the warning threshold they take the warning color instead of the full color.
 */
package online.lanvavex.app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlin.math.ceil

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.R
import online.lanvavex.app.Utils
import online.lanvavex.app.presentation.di.Injector

class HorizontalFuelIndicator
        /**
         * The AttributeSet is non-null, so the view can be created only from XML or with an
         * explicit attribute set.
         */
        @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : FuelIndicator(context, attrs, defStyleAttr) {
    // Built once in init and never replaced, and index 0 is the first child added to the
    // container.
    private val cells: List<View>
    private var cellCount: Int = 0
    // Starts from the fuelLeft attribute, but that initial value is only read after setCarData
    // overwrites it.
    private var fuelPercentageValue: Int = 0
    private var warningPercentageValue: Int = 0
    private var cellEmptyColor: Int = 0
    private var cellFullColor: Int = 0
    private var cellWarningColor: Int = 0

    init {
        val typedArrays = context.obtainStyledAttributes(attrs, R.styleable.ScaleFuelIndicator)
        // Defaults are six cells, 100% fuel and a 10% warning threshold.
        this.cellCount = typedArrays.getInt(R.styleable.ScaleFuelIndicator_cellCount, 6)
        this.fuelPercentageValue = typedArrays.getInt(R.styleable.ScaleFuelIndicator_fuelLeft, 100)
        this.warningPercentageValue = typedArrays.getInt(R.styleable.ScaleFuelIndicator_warningPercentage, 10)
        this.cellEmptyColor = typedArrays.getInt(R.styleable.ScaleFuelIndicator_cellEmptyColor, ContextCompat.getColor(context, R.color.horizontal_fuel_empty))
        this.cellFullColor = typedArrays.getInt(R.styleable.ScaleFuelIndicator_cellColor, ContextCompat.getColor(context, R.color.colorAccent))
        this.cellWarningColor = typedArrays.getInt(R.styleable.ScaleFuelIndicator_cellWarningColor, Color.RED)

        // Recycled before inflation because every attribute value has already been copied into a
        // field.
        typedArrays.recycle()

        inflate(context, R.layout.fuel_indicator_scale_horizontal, this)

        this.cells = (0 until this.cellCount).map {
            val cell = View(context)
            // Zero width with weight 1 shares the container's width evenly among the cells, and
            // each cell gets a 1dp margin on both sides.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F)
            params.leftMargin = Utils.pixelsFromDp(context, 1.0F)
            params.rightMargin = params.leftMargin
            cell.layoutParams = params
            cell.setBackgroundColor(this.cellEmptyColor)
            cell
        }

        // Appended in index order, so cell 0 is the first child.
        for (v in this.cells) {
            findViewById<LinearLayout>(R.id.cellsContainer).addView(v)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setCarData(carData: CarData) {
        // Without a level, the label shows N/A and every cell goes empty, while the charging icon
        // and hint keep whatever state they already had.
        if (carData.fuelLevel == null) {
            findViewById<TextView>(R.id.fuelPercentage).setText(R.string.na)
            this.fuelPercentageValue = 0
            this.cells.forEach {
                it.setBackgroundColor(this.cellEmptyColor)
            }
        } else {
            try {
                if (carData.isCharging) {
                    findViewById<ImageView>(R.id.isChargingIcon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.hint).setText(R.string.fuel_indicator_progress_hint)
                } else {
                    findViewById<ImageView>(R.id.isChargingIcon).visibility = View.GONE
                    findViewById<TextView>(R.id.hint).setText(R.string.fuelLeft)
                }

                this.fuelPercentageValue = carData.fuelLevel!!

                val textPercentage = SpannableString("${this.fuelPercentageValue}%")
                textPercentage.setSpan(StyleSpan(Typeface.BOLD), 0, textPercentage.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                findViewById<TextView>(R.id.fuelPercentage).text = textPercentage

                // This is integer division, so with 6 cells each cell stands for 16% and the cells
                // cover only 96%. A 100% level gives ceil(100/16) = 7 filled, which is more cells
                // than exist, so all six fill. A cellCount of 0 throws here and ends in the catch
                // block.
                val valuePerOneCell = 100 / this.cellCount
                // With the default 10% warning, lowestCell is ceil(10/16) = 1, and a 50% level
                // gives cellsFilled = ceil(50/16) = 4.
                val lowestCell = ceil(this.warningPercentageValue / valuePerOneCell.toDouble()).toInt()
                val cellsFilled = ceil(this.fuelPercentageValue / valuePerOneCell.toDouble()).toInt()

                this.cells.forEachIndexed { index: Int, cell: View ->
                    run {
                        // Above the threshold, 50% colors cells 0–3 full and cells 4–5 empty. At
                        // or below it, 5% gives 1 filled cell, which is warning-colored. Cell 0
                        // stays warning-colored even at 0%, so a low gauge never looks blank.
                        if (cellsFilled > lowestCell) {
                            if (index < cellsFilled) {
                                cell.setBackgroundColor(this.cellFullColor)
                            } else {
                                cell.setBackgroundColor(this.cellEmptyColor)
                            }
                        } else {
                            if (index < cellsFilled || index == 0) {
                                cell.setBackgroundColor(this.cellWarningColor)
                            } else {
                                cell.setBackgroundColor(this.cellEmptyColor)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // On any failure the label falls back to N/A and the error is logged and sent to
                // analytics. Cells keep the colors already set before the exception.
                findViewById<TextView>(R.id.fuelPercentage).setText(R.string.na)
                this.fuelPercentageValue = 0
                Log.e("lanvavex", e.message!!)
                Injector.getInstance().provideApplicationComponent().getAnalyticAggregator().logException(e, "Cannot show fuel data of - ${carData.fuelLevel}")
            }
        }
    }
}
