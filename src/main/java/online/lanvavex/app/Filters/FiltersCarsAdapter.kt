/*
 * Backs a list of cars with a checkbox per row and keeps three things in step: each car's
 * isChecked flag, the shared carsCheck set of title strings, and the filter shown by the MapView
 * delegate. Each checkbox change or select-all toggle updates the flag and the set, pushes the new
 * all-checked state into allSelectedRelay and sends the set's contents to showCarsWithFilters.
 */
package online.lanvavex.app.Filters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxrelay2.BehaviorRelay

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.R
import online.lanvavex.app.ServerConnectors.CarImageCache
import online.lanvavex.app.presentation.view.MapView

class FiltersCarsAdapter(
    context: Context,
    private val cars: MutableList<CarData>,
    private val delegate: MapView,
    private val carsCheck: MutableSet<String>
) : BaseAdapter() {
    private val inflater: LayoutInflater

    /**
     * Seeded with the all-checked state at construction; on an empty list all() gives true, so it
     * starts as true.
     */
    val allSelectedRelay = BehaviorRelay.createDefault(allSelected)

    init {
        // The sort key joins brand and model with no separator, so "Kia"+"Rio" sorts by "KiaRio".
        // Sorting reorders the caller's own list, and positions used later refer to this order.
        if (cars.size > 1) cars.sortBy { car -> car.brand + car.model }
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    private fun getTitle(data: CarData): String {
        // Builds the key stored in carsCheck with quotes and every space removed, e.g. brand Kia,
        // model Rio, partner "Go" gives KiaRioGo.
        return (data.brand + " " + data.model + " " + data.partnerName).replace("\"", "").replace(" ", "")
    }

    private val allSelected get() = cars.all { it.isChecked }

    private fun updateAllSelected() {
        allSelectedRelay.accept(allSelected)
    }

    override fun getCount(): Int {
        return cars.size
    }

    override fun getItem(position: Int): CarData {
        return cars[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_filter, parent, false)
        }

        // Rows are recycled, so the position tags are rewritten on every bind and the listener
        // reads the car from the button's tag at click time.
        convertView!!.tag = position
        val text = convertView.findViewById<TextView>(R.id.name_car_filter)
        val icon = convertView.findViewById<ImageView>(R.id.image_car_filter)
        val check = convertView.findViewById<CheckBox>(R.id.check_car_filter)
        val partner = convertView.findViewById<TextView>(R.id.partner_name)

        val carData = getItem(position)

        check.tag = position
        // On a recycled row the previous binding's listener is still attached here and fires with
        // the new tag, so the isChecked == car.isChecked guard below makes it return early.
        check.isChecked = carData.isChecked
        text.text = carData.brand + " " + carData.model

        // Show partner name
        if (TextUtils.isEmpty(carData.partnerName)) {
            partner.visibility = View.GONE
        } else {
            partner.visibility = View.VISIBLE
            partner.text = carData.partnerName
        }

        // Try load modelImageId
        val modelImageId = if (!TextUtils.isEmpty(carData.carModel?.modelImageId)) {
            carData.carModel?.modelImageId
        } else {
            carData.modelImageId
        }
        CarImageCache.setCarImage(modelImageId, icon)

        // Changed CheckBox status
        check.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
            val car = getItem(button.tag as Int)
            val title = getTitle(car)
            // Avoid repeating operation
            if (!this.isChecked) {
                if (isChecked == car.isChecked) return@setOnCheckedChangeListener
                if (isChecked) {
                    carsCheck.add(title)
                    car.isChecked = true
                } else {
                    carsCheck.remove(title)
                    car.isChecked = false
                }
            }
            this.isChecked = false
            updateAllSelected()
            // Sends a list copy of the current set, not the set itself.
            delegate.showCarsWithFilters(carsCheck.toList())
        }

        return convertView
    }

    private var isChecked = false

    fun toggleSelectAll() {
        if (allSelected) {
            val unchecked = cars.filter { it.isChecked }
            unchecked.forEach { it.isChecked = false }
        } else {
            val checked = cars.filter { !it.isChecked }
            checked.forEach { it.isChecked = true }
        }
        // After the branch above, allSelected is true only if every car was just checked, so
        // either all titles are added or the set is emptied.
        if (allSelected) carsCheck.addAll(cars.map { getTitle(it) }.toSet()) else carsCheck.clear()
        updateAllSelected()
        delegate.showCarsWithFilters(carsCheck.toList())

        // Redraws the rows so their checkboxes match; the rebinding hits the same early-return
        // guard in the listeners.
        notifyDataSetChanged()
    }
}
