package online.lanvavex.app.DataModels.addbankcard

import online.lanvavex.app.data.net.BackendServiceKt

/**
 * A card to attach: the holder's name (or the payment method) and the encrypted card data.
 */
data class CardBody(val name: String, val cryptogram: String) : BackendServiceKt.Payload
