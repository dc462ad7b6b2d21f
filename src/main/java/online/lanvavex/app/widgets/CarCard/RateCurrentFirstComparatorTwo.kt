package online.lanvavex.app.widgets.CarCard

import java.util.Comparator

/**
 * Orders exactly like RateCurrentFirstComparatorOne; current rates come before the rest.
 */
class RateCurrentFirstComparatorTwo : Comparator<RatesAdapter.Rate1> {

    override fun compare(rate: RatesAdapter.Rate1, otherRate: RatesAdapter.Rate1): Int {
        return compareValues(!rate.isCurrent, !otherRate.isCurrent)
    }

}
