/*
 * The presenter shows the spinner, then the ride or its route image or a map error. showLoading
 * and hideLoading are separate commands, so both are kept and replay in the order they were
 * called.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.OrderDetails

/**
 * One past ride: its car, totals, events and payments.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface OrderDetailsView : MvpView {
    fun showLoading()

    fun hideLoading()

    fun showOrderDetails(orderDetails: OrderDetails)

    fun showRouteMap(imageBytes: ByteArray)

    fun showMapError()
}
