package online.lanvavex.app.DataModels

/**
 * One finished order as the ride details screen shows it: the car, the totals, the minutes of each
 * stage, one event per stage period and the payments that settled it.
 */
class OrderDetails(
    val car: Car = Car(),
    val totalRun: String? = null,
    val totalCost: String? = null,
    val freeBookMinutes: Int = 0,
    val parkMinutes: Int = 0,
    val driveMinutes: Int = 0,
    val bookDateTime: String? = null,
    val events: List<Event> = emptyList(),
    val payments: List<Payment> = emptyList()
) {
    class Car(
        val modelImageId: String? = null,
        val color: String? = null,
        val brand: String? = null,
        val model: String? = null,
        val licencePlate: String? = null
    )

    /**
     * A stage period: its cost, and how it was reckoned (its length and the rate per minute).
     */
    class Event(
        val eventType: String? = null,
        val dateTime: String? = null,
        val periodCost: String? = null,
        val timeDelta: String? = null,
        val timeDeltaSeconds: Long = 0,
        val rate: String? = null
    )

    class Payment(
        val dateTime: String? = null,
        val description: String? = null,
        val cardAmount: String? = null,
        val bonusesAmount: String = ""
    )
}
