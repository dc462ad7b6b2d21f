package online.lanvavex.app.Activities

import android.app.Activity
import android.content.Intent
import online.lanvavex.app.LanvaVexApplication

/*
 * TEMPORARY SHIM, not the screen: while the first commit's LoadingActivity.kt is on the staged list (its
 * closure is every screen), this stands in for it so that the session layer (SessionRepositoryImpl, the
 * push services) compiles and runs. Delete this file in the landing that takes LoadingActivity.kt off the
 * list; the build fails on the duplicate class until then.
 */
class LoadingActivity : Activity() {
    companion object {
        var activity: LoadingActivity? = null

        fun newIntent(): Intent = Intent(LanvaVexApplication.getInstance(), LoadingActivity::class.java)
    }
}
