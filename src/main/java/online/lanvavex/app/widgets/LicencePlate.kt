/*
 * Fills a number plate layout with a registration number and a fixed country code; each country
 * subclass only passes its code to the shared base, which inflates the layout once during
 * construction. LicencePlateSimple is a separate plain text view that shows the number alone.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

import online.lanvavex.app.R

/**
 * A car's number plate: the registration number and the country it was issued in.
 */
abstract class LicencePlate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val countryCode: String = ""
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This runs inside the base constructor, before any subclass initialiser, so an override of
     * initializeView would see subclass fields not yet set.
     */
    init {
        initializeView()
    }

    open fun initializeView() {
        inflate(context, R.layout.licence_plate, this)
    }

    /**
     * Both text views are looked up in the inflated layout on every call; LicencePlateEmpty keeps
     * the default country code.
     */
    open fun setCarNumber(carNumber: String?) {
        findViewById<TextView>(R.id.textRegNumber).text = carNumber
        findViewById<TextView>(R.id.textPlateCountry).text = countryCode
    }
}

class LicencePlateBy(context: Context) : LicencePlate(context, countryCode = "BY")

class LicencePlateCz(context: Context) : LicencePlate(context, countryCode = "CZ")

class LicencePlateGe(context: Context) : LicencePlate(context, countryCode = "GE")

class LicencePlateKz(context: Context) : LicencePlate(context, countryCode = "KZ")

class LicencePlateLv(context: Context) : LicencePlate(context, countryCode = "LV")

class LicencePlateRus(context: Context) : LicencePlate(context, countryCode = "RUS")

class LicencePlateUa(context: Context) : LicencePlate(context, countryCode = "UA")

class LicencePlateEmpty(context: Context) : LicencePlate(context)

/**
 * The plain number plate of the layouts that show the number alone.
 */
class LicencePlateSimple @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    fun setCarNumber(carNumber: String) {
        text = carNumber
    }
}
