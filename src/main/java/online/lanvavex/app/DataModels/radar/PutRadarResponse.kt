/*
 * Reply with an outcome, by default unsuccessful with no message, and an optional user.
 */
package online.lanvavex.app.DataModels.radar

import online.lanvavex.app.DataModels.ResponseStatus
import online.lanvavex.app.DataModels.UserData

data class PutRadarResponse(val response: ResponseStatus = ResponseStatus(), val user: UserData? = null)
