/*
 * Reports which push platforms are usable. Google Play services count only when the availability
 * check returns SUCCESS, and HMS is always reported as unavailable.
 */
package online.lanvavex.app.data.mobileservices

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class MobileServicesImpl(private val context: Context) : MobileServices {
    override val isGmsAvailable: Boolean
        get() {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }

    override val isHmsAvailable: Boolean
        get() {
            return false
        }

}
