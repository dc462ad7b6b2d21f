package online.lanvavex.app.widgets.CarCard

import java.util.Comparator

/**
 * Orders exactly like RateCurrentFirstComparatorOne; current rates come before the rest.
 */
class RateCurrentFirstComparatorTwo : Comparator<RatesAdapter.Rate> {

    override fun compare(rate: RatesAdapter.Rate, otherRate: RatesAdapter.Rate): Int {
        return compareValues(!rate.isCurrent, !otherRate.isCurrent)
    }

}
