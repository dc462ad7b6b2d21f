package online.lanvavex.app.DataModels

/**
 * The "response" part of replies that report an outcome with a text for the user.
 */
data class ResponseStatus(val isSuccess: Boolean = false, val userMessage: String? = null)
