package online.lanvavex.app.Activities

import com.tbruyelle.rxpermissions2.Permission

/** AnyPermission checks in onStart that the permission list is not empty. */
object AnyPermission : (List<Permission>) -> Boolean {
    /**
     * An empty list gives false, so nothing downstream runs for it.
     */
    override fun invoke(it: List<Permission>) = it.any()
}
