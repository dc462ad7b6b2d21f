/*
 * Error handler that prints a throwable's stack trace.
 */
package online.lanvavex.app.widgets.CarCard

object StackTracePrinter : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
