/*
 * Builds the `CarCardModel` shown on a car card, either from a bare car listing or from an active
 * order. Gaps are filled from branding info and user data. The listing path leaves the rate,
 * ticket and rate id empty and sets the inspection time to zero. The order path adds the current
 * rate with overmileage, an optional ticket and the chosen rate id. Both paths pick the vehicle
 * type the same way: the text model type first, then the car model's enum.
 */
package online.lanvavex.app.DataModels

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.widgets.CarCard.CarCardModel
import online.lanvavex.app.widgets.CarCard.CarTicket
import online.lanvavex.app.widgets.CarCard.CurrentRate
import online.lanvavex.app.widgets.CarCard.Overmileage
import online.lanvavex.app.widgets.CarCard.ValidFor
import online.lanvavex.app.widgets.CarCard.VehicleType

class CarDataToCarModelMapper {
    companion object {
        /**
         * Without a fuel level the card shows 0. Without branding info there are 0 free booking
         * seconds and all currency strings are empty.
         */
        fun map(carData: CarData, info: BrandingInfo?, userData: UserData?): CarCardModel {
            val id = carData.id
            val carName = "${carData.brand} ${carData.model}"
            val modelImageId = carData.modelImageId
            val fuelLevel = carData.fuelLevel ?: 0
            val regNumber = carData.regNumber
            // A non-empty `modelType` always wins, so "ES" gives SCOOTER even when `carModelType`
            // is OTHER. "ICE" and any unknown text give DEFAULT.
            val type = if (carData.modelType.isNotEmpty()) {
                KotlinUtils.log(carData.modelType)
                when (carData.modelType) {
                    "ICE" -> VehicleType.DEFAULT
                    "ES" -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            } else {
                KotlinUtils.log(carData.carModel.carModelType.toString())
                // This `when` has no else branch, so adding a `CarModelType` constant breaks
                // compilation until a branch is added for it here.
                when (carData.carModel.carModelType) {
                    CarModelType.SCOOTER -> VehicleType.SCOOTER
                    CarModelType.OTHER -> VehicleType.DEFAULT
                }
            }
            val freeBookSeconds = info?.settings?.freeBookSeconds ?: 0L
            // The car's own plate format is used as it is. Only the branding fallback is
            // lowercased, and the value is empty when neither source has one.
            val licensePlateFormat = carData.licensePlateFormat ?: info?.i18n?.licencePlateFormat?.lowercase() ?: ""

            val lat = carData.lat
            val lon = carData.lon

            val currency = info?.currency ?: ""
            val currencyKm = info?.currencyKm ?: ""
            val currencyMin = info?.currencyMin ?: ""

            // The unnamed empty string fills, by position, the parameter that follows
            // `freeInspectSeconds`.
            return CarCardModel(
                id = id,
                vehicleName = carName,
                imageUrl = modelImageId,
                fuelLevel = fuelLevel,
                regNumber = regNumber,
                vehicleType = type,
                availableBookSeconds = freeBookSeconds,
                freeInspectSeconds = 0L,
                "",
                licencePlateCountry = licensePlateFormat,
                lat = lat,
                lng = lon,
                currentRate = null,
                currency = currency,
                currencyKm = currencyKm,
                currencyMin = currencyMin,
                carTicket = null,
                canStartEngine = carData.canStartEngine,
                userAccessLevel = userData?.accessLevel ?: ""
            )
        }

        /**
         * Every car field is read null-safely. An order without a car gives an empty id and reg
         * number, zero fuel, 0.0 coordinates and `canStartEngine` false.
         */
        fun map(order: OrderData, info: BrandingInfo?, orderState: OrderState, ticketData: CarTicketData?, userData: UserData?): CarCardModel {
            val id = order.car?.id ?: ""
            val carName = "${order.car?.brand} ${order.car?.model}"
            val modelImageId = order.car?.modelImageId ?: ""
            val fuelLevel = order.car?.fuelLevel ?: 0
            val regNumber = order.car?.regNumber ?: ""
            val type = if (order.car?.modelType.isNullOrEmpty().not()) {
                when (order.car?.modelType) {
                    "ICE" -> VehicleType.DEFAULT
                    "ES" -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            } else {
                // The else branch handles an order with no car or no car model, giving DEFAULT.
                when (order.car?.carModel?.carModelType) {
                    CarModelType.SCOOTER -> VehicleType.SCOOTER
                    CarModelType.OTHER -> VehicleType.DEFAULT
                    else -> VehicleType.DEFAULT
                }
            }
            // The order's own free seconds take priority over the branding setting. For example, a
            // null order value with branding 900 gives 900, and with both missing the result is 0.
            val freeBookSeconds = order.freeBookSeconds ?: info?.settings?.freeBookSeconds ?: 0L
            val freeInspectSeconds = order.freeInspectSeconds
            // Unlike the listing path, this ignores any plate format on the car and takes only the
            // branding one.
            val licensePlateFormat = info?.i18n?.licencePlateFormat?.lowercase() ?: ""

            val lat = order.car?.lat ?: 0.0
            val lon = order.car?.lon ?: 0.0

            // The overrun distance and cost of the current order are grouped so that the rate can
            // carry them.
            val overmileage = Overmileage(
                distance = order.overrunForCurrentOrderInKm,
                cost = order.overrunCostValue
            )

            val rate = CurrentRate(
                currentRate = order.rate,
                overmileage = overmileage,
                lockParameters = order.car?.lockParameters
            )

            val currency = info?.currency ?: ""
            val currencyKm = info?.currencyKm ?: ""
            val currencyMin = info?.currencyMin ?: ""

            // A ticket is built only when ticket data is given. Its name is always empty, and its
            // validity is copied field by field.
            val ticket = if (ticketData != null) {
                CarTicket(
                    overrunPricePerKmInKops = ticketData.overrunCostPerKmInKops,
                    ratePackId = ticketData.ratePackId,
                    runIncluded = ticketData.runIncluded,
                    validFor = ValidFor(
                        days = ticketData.validFor.days,
                        hours = ticketData.validFor.hours,
                        minutes = ticketData.validFor.minutes,
                        seconds = ticketData.validFor.seconds
                    ),
                    name = ""
                )
            } else {
                null
            }

            // Prefer the rate pack, fall back to the plain rate
            val ratePackId = if (order.ratePackId.isNullOrEmpty().not())
                // Null and empty both count as missing, so a `ratePackId` of "" with a `rateId` of
                // "r1" yields "r1", and when both are missing the id is empty.
                order.ratePackId
            else if (order.rateId.isNullOrEmpty().not())
                order.rateId
            else ""

            // Only this path sets `currentRateId`; the listing path leaves it at the model's
            // default.
            return CarCardModel(
                id = id,
                vehicleName = carName,
                imageUrl = modelImageId,
                fuelLevel = fuelLevel,
                regNumber = regNumber,
                vehicleType = type,
                availableBookSeconds = freeBookSeconds,
                freeInspectSeconds = freeInspectSeconds,
                "",
                licencePlateCountry = licensePlateFormat,
                lat = lat,
                lng = lon,
                currentRate = rate,
                currency = currency,
                currencyKm = currencyKm,
                currencyMin = currencyMin,
                carTicket = ticket,
                currentRateId = ratePackId,
                canStartEngine = order.car?.canStartEngine ?: false,
                userAccessLevel = userData?.accessLevel ?: ""
            )
        }
    }
}
