package online.lanvavex.app.data.push

interface PushService {
    fun resetFirst()

    fun registerToken(token: String)

    fun sendTokenIfNeeded(serverFcmId: String?)

    /**
     * Removes the token in the given session; onAnswer runs once the backend has answered, or the
     * removal failed.
     */
    fun unregisterToken(sessionId: String, onAnswer: () -> Unit)
}
