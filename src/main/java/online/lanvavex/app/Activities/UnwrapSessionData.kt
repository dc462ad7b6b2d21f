package online.lanvavex.app.Activities

import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.utils.NullableWrapper

/** UnwrapSessionData unwraps the session data in onCreate. */
object UnwrapSessionData : (NullableWrapper<SessionData>) -> SessionData? {
    /**
     * Returns the wrapped value as is, so the result can be null.
     */
    override fun invoke(it: NullableWrapper<SessionData>): SessionData? = it.value
}
