/*
 * Plate view subclass that inflates the scooter plate layout in initializeView and writes the
 * registration number into that layout's textRegNumber TextView, where a null number shows empty
 * text.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import online.lanvavex.app.R

class LicensePlateScooter
@JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LicencePlate(context, attrs, defStyleAttr) {

    override fun initializeView() {
        ViewGroup.inflate(context, R.layout.licence_plate_scooter_layout, this)
    }

    override fun setCarNumber(carNumber: String?) {
        this.findViewById<TextView>(R.id.textRegNumber).text = carNumber
    }
}
