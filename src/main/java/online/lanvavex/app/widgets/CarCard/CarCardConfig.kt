package online.lanvavex.app.widgets.CarCard

import online.lanvavex.app.data.net.BackendServiceKt

/**
 * Which rows the car card shows, in order, for each order stage and vehicle type (asset
 * behavior.json).
 */
class CarCardConfig(private val panels: List<Panel>) {
    fun getPanelForStateAndVehicleType(orderStage: OrderStage, vehicleType: VehicleType): Panel? =
        panels.firstOrNull { it.orderStage == orderStage && it.vehicleType == vehicleType }

    data class Panel(val orderStage: OrderStage, val vehicleType: VehicleType, val rows: List<Row>)

    /**
     * canBuy: the rates row offers rate packs to buy.
     */
    data class Row(val id: CarCardRow, val canBuy: Boolean)
}

class CarCardConfigParser private constructor(val config: CarCardConfig) {
    companion object {
        fun getInstance(json: String) = CarCardConfigParser(BackendServiceKt.gson.fromJson(json, CarCardConfig::class.java))
    }
}

enum class CarCardRow {
    DIRECTIONS,
    BRIEF,
    RESERVE_BUTTON,
    CLOSE_BUTTON,
    SCAN_QR_BUTTON,
    OPEN_BUTTON,
    INSPECT_BUTTON,
    FINISH_BUTTON,
    TELL_ABOUT_THE_PROBLEM,
    SHOW_RATES_LINK_BUTTON,
    TECHNICIAN_PANEL,
    RATES,
    CURRENT_RATE,
    CANCEL_BOOK_BUTTON
}
