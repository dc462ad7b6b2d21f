/*
 * Orders rates so that current ones come before the rest.
 */
package online.lanvavex.app.widgets.CarCard

import java.util.Comparator

class RateCurrentFirstComparator : Comparator<RatesAdapter.Rate> {

    override fun compare(rate: RatesAdapter.Rate, otherRate: RatesAdapter.Rate): Int {
        // Negating the flags puts false before true, so a current rate compares as less than a
        // non-current one. Rates with equal flags compare as 0.
        return compareValues(!rate.isCurrent, !otherRate.isCurrent)
    }

}
