/*
 * Reply holding an outcome status and, when present, the customer's data.
 */
package online.lanvavex.app.DataModels

data class RentByQrResponse(val response: ResponseStatus? = null, val user: UserData? = null)
