package online.lanvavex.app.Activities

import com.tbruyelle.rxpermissions2.Permission

/** AnyGranted passes only when any of the requested permissions was granted. */
object AnyGranted : (List<Permission>) -> Boolean {
    /**
     * Either coarse or fine location is enough. An empty list gives false.
     */
    override fun invoke(it: List<Permission>) = it.any { p -> p.granted }
}
