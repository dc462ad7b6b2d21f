/*
 * A car as the backend reports it, with a default for every field so a missing field still builds
 * an object. isChecked is declared in the body, so equals, hashCode, toString and copy ignore it.
 * This means two cars that differ only in filter state compare equal, and copy resets the flag to
 * false.
 */
package online.lanvavex.app.DataModels

import online.lanvavex.app.data.repository.OrderState

data class CarData(
    val id: String = "",
    val brand: String = "",
    val model: String = "",
    val modelImageId: String = "",
    val modelType: String = "",
    val carModel: CarModel = CarModel(),
    val partnerName: String? = null,
    val regNumber: String = "",
    val licensePlateFormat: String? = null,
    val fuelLevel: Int? = null,
    val isCharging: Boolean = false,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val azimuth: Double = 0.0,
    val transmissionType: String? = null,
    val hasDiscount: Boolean = false,
    val isActive: Boolean? = null,
    val isOnline: Boolean? = null,
    val canStartEngine: Boolean = false,
    val lockParameters: LockParameters? = null,
    val order: Order? = null
) {
    /**
     * Set by the car filter on the map, never sent by the backend.
     */
    var isChecked: Boolean = false

    /**
     * When the model is absent, the type defaults to OTHER.
     */
    data class CarModel(val carModelType: CarModelType = CarModelType.OTHER, val modelImageId: String? = null)

    /**
     * The stage of the car's current order; it is null when the backend gives none.
     */
    data class Order(val orderStage: OrderState? = null)
}

/**
 * Only scooters have their own type; every other model falls under OTHER.
 */
enum class CarModelType {
    SCOOTER,
    OTHER
}
