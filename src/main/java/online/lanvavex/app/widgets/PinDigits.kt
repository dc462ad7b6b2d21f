/*
 * Shows a PIN one character per TextView across six slots, laid out for codes of four, five or six
 * characters. The constructor inflates the slot layout first, then feeds the pin XML attribute
 * through setPin, which callers can also use later to replace the shown code.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import online.lanvavex.app.R

class PinDigits @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.pin_digits, this)

        // Recycled in finally so the typed array is released even if setPin throws. A missing pin
        // attribute yields null, which leaves the slots as inflated.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PinDigits, 0, 0)
        try {
            setPin(typedArray.getString(R.styleable.PinDigits_pin))
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Picks the slot layout by length alone, without checking that the characters are digits, and
     * a null pin changes nothing. Slots 1–4 are never hidden. Slots 5 and 6 are shown only when
     * filled and are set VISIBLE on each longer pin, so a later call undoes the hiding done by an
     * earlier, shorter one.
     */
    fun setPin(pin: String?) {
        if (pin != null) {
            when (pin.length) {
                6 -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = pin[0].toString()
                    findViewById<TextView>(R.id.pinDigitTextView2).text = pin[1].toString()
                    findViewById<TextView>(R.id.pinDigitTextView3).text = pin[2].toString()
                    findViewById<TextView>(R.id.pinDigitTextView4).text = pin[3].toString()
                    findViewById<TextView>(R.id.pinDigitTextView5).apply {
                        text = pin[4].toString()
                        visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.pinDigitTextView6).apply {
                        text = pin[5].toString()
                        visibility = View.VISIBLE
                    }
                }
                5 -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = pin[0].toString()
                    findViewById<TextView>(R.id.pinDigitTextView2).text = pin[1].toString()
                    findViewById<TextView>(R.id.pinDigitTextView3).text = pin[2].toString()
                    findViewById<TextView>(R.id.pinDigitTextView4).text = pin[3].toString()
                    findViewById<TextView>(R.id.pinDigitTextView5).apply {
                        text = pin[4].toString()
                        visibility = View.VISIBLE
                    }
                    // The hidden slot keeps its earlier text, since only its visibility changes.
                    findViewById<TextView>(R.id.pinDigitTextView6).apply {
                        visibility = View.GONE
                    }
                }
                4 -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = pin[0].toString()
                    findViewById<TextView>(R.id.pinDigitTextView2).text = pin[1].toString()
                    findViewById<TextView>(R.id.pinDigitTextView3).text = pin[2].toString()
                    findViewById<TextView>(R.id.pinDigitTextView4).text = pin[3].toString()
                    findViewById<TextView>(R.id.pinDigitTextView5).apply {
                        visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.pinDigitTextView6).apply {
                        visibility = View.GONE
                    }
                }
                else -> {
                    // Any other length, including empty, 1–3 or more than 6 characters, blanks the
                    // first four slots and hides the last two instead of showing a partial code.
                    findViewById<TextView>(R.id.pinDigitTextView1).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView2).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView3).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView4).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView5).apply {
                        visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.pinDigitTextView6).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }
}
