package online.lanvavex.app.Activities

/** PassThroughBoolean is the pass-through filter used in onCreate. */
object PassThroughBoolean : (Boolean) -> Boolean {
    /**
     * Used as a filter, so only true values pass and false values are dropped.
     */
    override fun invoke(it: Boolean): Boolean = it
}
