package online.lanvavex.app.DataModels

/**
 * A prepaid rate pack bought for a car, valid for a span of time.
 */
data class CarTicketData(
    val overrunCostPerKmInKops: Int = 0,
    val ratePackId: String = "",
    val runIncluded: Int = 0,
    val validFor: ValidFor = ValidFor()
) {
    data class ValidFor(val days: Int = 0, val hours: Int = 0, val minutes: Int = 0, val seconds: Int = 0)
}
