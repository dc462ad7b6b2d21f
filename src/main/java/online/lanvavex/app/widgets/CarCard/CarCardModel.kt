package online.lanvavex.app.widgets.CarCard

import online.lanvavex.app.DataModels.LockParameters

/**
 * What the car card shows of one car: the car itself, and for the user's order its rate, ticket
 * and lock. Built by CarDataToCarModelMapper.
 */
data class CarCardModel(
    val id: String,
    val vehicleName: CharSequence,
    val imageUrl: String,
    val fuelLevel: Int,
    val regNumber: String,
    val vehicleType: VehicleType,
    val availableBookSeconds: Long,
    val freeInspectSeconds: Long,
    val directionAddress: CharSequence?,
    val licencePlateCountry: String,
    val lat: Double,
    val lng: Double,
    val currentRate: CurrentRate?,
    val currency: String,
    val currencyKm: String,
    val currencyMin: String,
    val carTicket: CarTicket?,
    val currentRateId: String? = null,
    val canStartEngine: Boolean,
    val userAccessLevel: String?
)

/**
 * The order's rate as the backend formats it, the distance driven over what is included and its
 * cost, and how the car's lock opens.
 */
class CurrentRate(val currentRate: CharSequence?, val overmileage: Overmileage?, val lockParameters: LockParameters?)

class Overmileage(val distance: Float, val cost: Float)

/**
 * A rate pack bought for the order, valid for the time left.
 */
class CarTicket(
    val overrunPricePerKmInKops: Int,
    val ratePackId: String?,
    val runIncluded: Int,
    val validFor: ValidFor,
    val name: String
)

class ValidFor(val days: Int, val hours: Int, val minutes: Int, val seconds: Int)

enum class VehicleType {
    DEFAULT,
    SCOOTER
}

enum class OrderStage {
    NO_ORDER,
    BOOK,
    INSPECT,
    DRIVE,
    PARK
}
