/*
 * Shows a dialog on a transparent window background with one OK button that calls onOkClicked when
 * it is set. The click does not dismiss the dialog; closing is left to the callback.
 */
package online.lanvavex.app.presentation.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.R

class AttachedCardDialog : LanvaVexDialogFragment() {

    var onOkClicked: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needs the fragment to be shown as a dialog; otherwise dialog is null and the !! throws.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = inflater.inflate(R.layout.dialog_attached_card, container, false)
        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            onOkClicked?.invoke()
        }
        return view
    }

}
