/*
 * Shows a long toast for each broadcast whose EXTRA_NO_CONNECTIVITY is true; a broadcast without
 * that extra counts as connected and shows nothing.
 */
package online.lanvavex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Toast

/**
 * Tells the user when the device loses its network (ConnectivityManager.CONNECTIVITY_ACTION).
 */
class NetworkConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
        }
    }
}
