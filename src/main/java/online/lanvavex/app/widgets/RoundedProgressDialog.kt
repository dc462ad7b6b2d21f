/*
 * A progress dialog in the app's rounded style, whose window background is replaced by a rounded
 * drawable once the dialog is created.
 */
package online.lanvavex.app.widgets

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import online.lanvavex.app.R

/**
 * The app's "please wait" dialog, on a rounded card.
 */
class RoundedProgressDialog(context: Context) : ProgressDialog(context, R.style.RoundedProgressDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(R.drawable.rounded_dialog_background)
    }
}
