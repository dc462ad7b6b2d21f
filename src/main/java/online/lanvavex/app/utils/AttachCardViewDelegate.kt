package online.lanvavex.app.utils

import android.app.Activity
import android.content.Intent
import online.lanvavex.app.AttachBankCardActivity
import online.lanvavex.app.Constants
import online.lanvavex.app.presentation.activity.AttachBankCardWebViewActivity

/**
 * Opens the app's own card form where the operator's payment page allows it, else the bank's card page
 * for the screen that offers to attach a card; that screen hears REQUEST_ATTACH_BANK_CARD_CODE back
 * when the page closes.
 */
object AttachCardViewDelegate {
    fun showAttachCardScreen(activity: Activity, paymentPageUri: String) {
        if (AttachBankCardActivity.nativeLaunched(activity, paymentPageUri)) return
        activity.startActivityForResult(
            Intent(activity, AttachBankCardWebViewActivity::class.java)
                .putExtra(AttachBankCardWebViewActivity.EXTRA_PAYMENT_URI, paymentPageUri),
            Constants.REQUEST_ATTACH_BANK_CARD_CODE
        )
    }
}
