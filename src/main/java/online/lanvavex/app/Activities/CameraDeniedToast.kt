package online.lanvavex.app.Activities

import android.widget.Toast

/** CameraDeniedToast shows a toast in onCreate when camera access is denied. */
class CameraDeniedToast(private val activity: MapActivity) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        // Only false, meaning access was denied, shows the toast. True does nothing here.
        if (!b)
            Toast.makeText(activity.applicationContext, "Camera access denied", Toast.LENGTH_SHORT).show()
    }
}
