/*
 * Turns a list of countries into one flat list: each country is a header row, followed by one row
 * per location. For example, countries with 2 and 3 locations give 7 rows. Positions 0 and 3 are
 * headers, and 1–2 and 4–6 are cities. getItemViewType and onBindViewHolder both walk the
 * countries from the start on every call to map a position back to its row. Every row, header or
 * city, passes the clicked view to the listener.
 */
package online.lanvavex.app.presentation.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.R

class RegionSelectionAdapter(private val countries: List<Country>, private val locale: String, private val listener: (View) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_HEADER = 0
    }
    /**
     * Computed once when the adapter is built, so later changes to the list are not reflected.
     */
    private val count = countries.map { it.locations.size + 1 }.sum()

    inner class VHItem(var view: View): RecyclerView.ViewHolder(view) {
        var title : TextView = view.findViewById(R.id.label_city)

        fun setText(text: String) {
            title.text = text
        }
    }

    inner class VHHeader(var view: View): RecyclerView.ViewHolder(view) {
        var title : TextView = view.findViewById(R.id.label_country)

        fun setText(text: String) {
            // Country headers are shown in upper case.
            title.text = text.uppercase()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> {
            val v: View = LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.item_header_layout, parent, false)
            v.setOnClickListener { listener(it) }
            VHHeader(v)
        }
        TYPE_ITEM -> {
            val v: View  = LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.item_cell_layout, parent, false)
            v.setOnClickListener { listener(it) }
            VHItem(v)
        }
        else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHItem) {
            holder.setText(getItem(position))
        } else if (holder is VHHeader) {
            holder.setText(getItem(position))
        }
    }

    override fun getItemCount(): Int = this.count

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position))
            TYPE_HEADER
        else
            TYPE_ITEM
    }

    /**
     * In the example, position 4 falls in the range 3 < 4 < 7 for the second country, so it is not
     * a header. Positions past the last row also return true.
     */
    private fun isPositionHeader(position: Int): Boolean {
        var i = 0
        for (country in countries) {
            // The third component of Country is its location list. The second, used in getItem, is
            // its map of names by language.
            val (_, _, locations) = country
            if(position > i && locations.size + i + 1 > position) return false
            i += locations.size + 1
        }
        return true
    }

    private fun getItem(position: Int): String {
        var i = 0
        for (country in countries) {
            val (_, countryName, locations) = country
            if(position > i && locations.size + i + 1 > position) {
                val itemNum = position - i - 1
                var cityName = ""
                // Any key found inside the locale string matches, and the last match wins. With
                // locale "de_DE" and keys "en" and "de", the result is the "de" name.
                for (lang in locations[itemNum].name.keys) {
                    if (locale.contains(lang)) cityName = locations[itemNum].name.getValue(lang)
                }
                // If no key matched, falls back to "en". getValue throws if that key is also
                // missing.
                if (cityName.isEmpty()) cityName = locations[itemNum].name.getValue("en")
                return cityName
            }
            if (position == i) {
                var country = ""
                for (lang in countryName.keys) {
                    if (locale.contains(lang)) country = countryName.getValue(lang)
                }
                if (country.isEmpty()) country = countryName.getValue("en")
                return country
            }
            i += locations.size + 1
        }
        // Returned for positions beyond the last row.
        return ""
    }
}
