package online.lanvavex.app.data.repository

/**
 * The stage an order is in: booked, the car being inspected before the ride, driving, parked.
 */
enum class OrderState {
    Book,
    Inspect,
    Drive,
    Park
}
