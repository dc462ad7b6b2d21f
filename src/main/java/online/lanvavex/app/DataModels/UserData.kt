package online.lanvavex.app.DataModels

import online.lanvavex.app.DataModels.radar.UserCarRadar

/**
 * The signed-in customer as the backend reports it.
 */
data class UserData(
    @JvmField
    val id: String = "",
    @JvmField
    val email: String = "",
    val name: String = "",
    val firstName: String? = null,
    val surname: String? = null,
    val phoneNumber: String = "",
    val order: OrderData? = null,
    val orders: List<OrderData>? = null,
    val customersBalance: Double = 0.0,
    val fcmId: String? = null,
    val accessLevel: String? = null,
    val isValidatedBySecurity: Boolean = false,
    val customerIsBlocked: Boolean = false,
    val askForSelfie: Boolean = false,
    val freeInspectSeconds: Long = 0,
    val freeBookSeconds: Long? = null,
    val carTicket: CarTicketData? = null,
    val carRadars: List<UserCarRadar>? = null,
    val allowedOrganizations: List<AllowedOrganization>? = null,
    val promoCode: String? = null,
    val ridesCount: Int? = null
)
