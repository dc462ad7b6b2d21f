/*
 * Shows a full-screen barcode scanner and returns whatever code it reads, or a code the user
 * types, to the calling activity as a result. The single scanner view is attached in onCreate, its
 * camera is started in onResume and stopped in onPause, and each scan ends the activity through
 * endActivityWithResult. Manual entry swaps the scanner out for a text field, and back press swaps
 * it back in. Both paths return RESULT_OK with the code under KEY_CODE.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_qr.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.loggedClicks

class QrActivity : BaseLanvavexActivity() {

    /**
     * True only between enterManuallyPressed and the next back press. It decides whether back
     * returns to the scanner or leaves the activity.
     */
    private var manualEnterMode = false
    /**
     * A single scanner instance that is removed and re-added when switching modes rather than
     * recreated.
     */
    private val qrScanner by lazy {
        ZXingScannerView(this).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)

        qrLight.loggedClicks().subscribe {
            // Each tap inverts the current flash state.
            qrScanner.flash = !qrScanner.flash
        }.addTo(createDisposable)

        qrClose.loggedClicks().subscribe {
            finish()
        }.addTo(createDisposable)

        qrManual.loggedClicks().subscribe {
            enterManuallyPressed()
        }.addTo(createDisposable)

        // Only the Done action finishes with the typed text and consumes the event. Other actions
        // return false so default handling still runs.
        qrCodeEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                endActivityWithResult(RESULT_OK, qrCodeEditText.text.toString())
                KotlinUtils.log("Manual entered code: ${qrCodeEditText.text}")
                true
            } else {
                false
            }
        }
        // Index 0 places the scanner beneath the layout's other children so they draw over the
        // camera preview.
        qrScannerLayout.addView(qrScanner, 0)
    }

    private fun enterManuallyPressed() {
        manualEnterMode = true
        qrScannerLayout.removeView(qrScanner)
        qrScannerLayout.visibility = View.GONE

        // The camera is stopped while the scanner is detached and hidden in manual mode.
        qrScanner.stopCamera()

        manualEnterLayout.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        if (manualEnterMode) {
            manualEnterMode = false
            // Reverses enterManuallyPressed in the opposite order: re-attach at index 0, restart
            // the camera, then show the layout.
            qrScannerLayout.addView(qrScanner, 0)
            qrScanner.startCamera()
            qrScannerLayout.visibility = View.VISIBLE

            manualEnterLayout.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        qrScanner.startCamera()

        // The handler is set after every start. The first decoded text is logged and returned,
        // finishing the activity.
        qrScanner.setResultHandler { result ->
            KotlinUtils.log("QR scanned code: ${result.text}")
            endActivityWithResult(RESULT_OK, result.text)
        }
    }

    override fun onPause() {
        qrScanner.stopCamera()
        super.onPause()
    }

    /**
     * The code goes under KEY_CODE, so the caller reads that extra from the result data.
     */
    private fun endActivityWithResult(resultCode: Int, code: String) {
        val intent = Intent().apply {
            putExtra(KEY_CODE, code)
        }
        setResult(resultCode, intent)
        finish()
    }

    companion object {

        const val KEY_CODE = "code"

        fun newIntent(): Intent = Intent(LanvaVexApplication.getInstance(), QrActivity::class.java)
    }
}
