package online.lanvavex.app.DataModels

import online.lanvavex.app.data.repository.OrderState

/**
 * An order of the customer: the car, its stage and what it costs so far.
 */
data class OrderData(
    val car: CarData? = null,
    val state: OrderState = OrderState.Book,
    val stateDuration: Long = 0,
    val freeBookSeconds: Long? = null,
    val freeInspectSeconds: Long = 0,
    val overrunForCurrentOrderInKm: Float = 0f,
    val overrunCostValue: Float = 0f,
    val overrunCost: String = "0",
    val rate: String? = null,
    val ratePackId: String? = null,
    val rateId: String? = null,
    val totalCost: String? = null,
    val organizationId: String? = null
)
