/*
 * Drives the QR-code rent flow from the map screen with a StandInServer. `typeCode` clicks the
 * scan action, takes the scanner intent the map started for a result, and builds `QrActivity` from
 * it. It then types the code by hand and hands the scanner's result back to the map, as Android
 * would. The tests check that a known code moves the server's order to inspection, that an unknown
 * code shows the server's message in the "rentAlert" dialog, and that a denied camera permission
 * keeps the scanner closed. Each test stops its own server in `finally`.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import online.lanvavex.app.R
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RentByQrTest {

    /**
     * The car card's "scan QR code": the scanner opens, the user types the code instead, and the
     * scanner's answer comes back to the map screen.
     */
    private fun typeCode(map: MapActivity, code: String) {
        map.scanQrCodeClicks.accept(Unit)
        waitFor { true }
        // The scanner is started for a result; the same intent is used to build `QrActivity` and
        // later to match the returned result.
        val scan = shadowOf(map).nextStartedActivityForResult
        val qr = Robolectric.buildActivity(QrActivity::class.java, scan.intent).setup().get()
        // Manual entry is switched on first, so the code field can take typed text.
        qr.findViewById<View>(R.id.qrManual).performClick()
        qr.findViewById<EditText>(R.id.qrCodeEditText).apply {
            setText(code)
            // The code is sent by the keyboard's Done action, not by a button.
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        // Robolectric does not carry results between activities on its own, so the scanner's
        // result code and data are handed back to the map here.
        shadowOf(map).receiveResult(scan.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
    }

    @Test
    fun aCarsCodeStartsTheRentWithTheCarsInspection() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")

            typeCode(map, "QR-A101AA")

            existingDamage(map)
            // The server keeps the order under the account's phone number; a known car code leaves
            // it in "Inspect".
            assertEquals("Inspect", server.orderState("79990000001"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aCodeTheBackendDoesNotKnowShowsItsAnswer() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")

            typeCode(map, "QR-UNKNOWN")

            // The server's reply comes back after the result is delivered, so the test waits for
            // the dialog fragment.
            waitFor { map.supportFragmentManager.findFragmentByTag("rentAlert") != null }
            assertEquals("No car has this code", (map.supportFragmentManager.findFragmentByTag("rentAlert") as DialogFragment)
                .requireView().findViewById<TextView>(R.id.dialog_message).text.toString())
            // With an unknown code, the server holds no order for the account.
            assertNull(server.orderState("79990000001"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutTheCameraTheScannerStaysClosed() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")
            // The permission is denied before the click, so the map has to ask for it.
            shadowOf(map.application).denyPermissions(Manifest.permission.CAMERA)

            map.scanQrCodeClicks.accept(Unit)
            waitFor { true }
            val asked = shadowOf(map).lastRequestedPermission
            // Whatever the click started for a result is taken off the queue here, so the final
            // check only sees starts that come after the denial.
            shadowOf(map).nextStartedActivityForResult
            // The denial is passed back by hand, as the system's permission reply would be.
            map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

            assertEquals("Camera access denied", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(map).nextStartedActivityForResult)
        } finally {
            server.stop()
        }
    }
}
