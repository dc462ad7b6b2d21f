package online.lanvavex.app.RateSelector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import online.lanvavex.app.DataModels.PerMinuteRateData
import online.lanvavex.app.DataModels.RateData
import online.lanvavex.app.DataModels.RatePackData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R

/**
 * The rows of the rate choice: a per-minute rate with its drive price, a rate pack with its price,
 * and the backend's lines for each. _Rates is the list the dialog reads clicks from.
 */
class RatesAdapter(private val context: Context, val _Rates: MutableList<RateData>, private val branding: BrandingInfo?) :
    BaseAdapter() {

    override fun getCount(): Int = _Rates.size

    override fun getItem(position: Int): RateData = _Rates[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.rate_select_item, parent, false)
        val rate = _Rates[position]
        view.findViewById<TextView>(R.id.rateName).text = rate.name
        view.findViewById<TextView>(R.id.ratePrice).text = when (rate) {
            is PerMinuteRateData -> "${rate.DriveRateFormmatted} ${branding?.currencyMin ?: ""}".trim()
            is RatePackData -> "${rate.CostFormmated} ${branding?.currency ?: ""}".trim()
            else -> ""
        }
        view.findViewById<TextView>(R.id.rateLines).text =
            listOfNotNull(rate.lines?.line1, rate.lines?.line2, rate.lines?.line3, rate.lines?.line4, rate.lines?.line5).joinToString("\n")
        return view
    }
}
