/*
 * Click handler for a rate entry that forwards the rate id to the card's tariff callback.
 */
package online.lanvavex.app.widgets.CarCard

class TariffPressHandler(private val carCardModel: CarCardModel, private val carCardView: CarCardView) : (RatesAdapter.Rate) -> Unit {

    override fun invoke(rate: RatesAdapter.Rate) {
        // The press is ignored for the current rate, and whenever the model's ticket carries a
        // rate pack id. A null ticket counts as having no pack.
        if (!rate.isCurrent && carCardModel.carTicket?.ratePackId == null) {
            carCardView.onTariffPressed?.invoke(rate.id)
        }
    }

}
