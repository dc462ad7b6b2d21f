package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import online.lanvavex.app.DataModels.CarData

/**
 * A gauge of the car's fuel or battery level.
 */
abstract class FuelIndicator(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {
    abstract fun setCarData(carData: CarData)
}
