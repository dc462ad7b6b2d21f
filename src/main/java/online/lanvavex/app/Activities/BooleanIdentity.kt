/*
 * Returns its Boolean argument unchanged, for places that need a Boolean-to-Boolean function.
 */
package online.lanvavex.app.Activities

internal object BooleanIdentity : Function1<Boolean, Boolean> {
    override fun invoke(it: Boolean): Boolean {
        return it
    }
}
