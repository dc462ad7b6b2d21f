/*
 * Shows a small dialog with a message in quotes and two text buttons, and reports which button was
 * tapped to a delegate. The companion factory stores the message, button labels and delegate as
 * fields on a new instance. The caller shows that instance afterwards. The first onCreateView call
 * inflates the layout, fills in the texts and wires both buttons. Each button calls the delegate
 * and then closes the dialog.
 */
package online.lanvavex.app.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import online.lanvavex.app.R
import online.lanvavex.app.widgets.DialogAndroidAlert

class DialogRegionSelection : DialogFragment() {

    private lateinit var delegateAndroidDialog: DialogAndroidAlert.DelegateDialogAndroid
    private var customView: View? = null

    private var msg: String? = null
    private var textOk = ""
    private var textCancel = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is built and wired only on the first call; any later call returns the same
        // cached view, so the texts set here do not change afterwards.
        if (customView == null) {
            customView =
                inflater.inflate(R.layout.dialog_region_selection, container, false)

            val dialogOk = customView!!.findViewById<TextView>(R.id.dialog_ok)
            val dialogCancel = customView!!.findViewById<TextView>(R.id.dialog_cancel)
            // A string template turns a null msg into the text null, so the dialog would show
            // "null" in quotes.
            customView!!.findViewById<TextView>(R.id.dialog_message_2).text = "\"$msg\""

            dialogOk.text = textOk
            dialogCancel.text = textCancel

            // The delegate is notified before dismiss, and it must have been set through the
            // factory, because reading an unset lateinit property throws.
            dialogOk.setOnClickListener {
                delegateAndroidDialog.onSuccess()
                dismiss()
            }
            dialogCancel.setOnClickListener {
                delegateAndroidDialog.onCancel()
                dismiss()
            }
        }

        return customView!!
    }

    companion object {

        /**
         * The values go into plain fields on the new instance, not into an arguments Bundle.
         */
        fun getDialogAlertAndroid(
            msg: String?,
            text_ok: String,
            text_cancel: String,
            delegate: DialogAndroidAlert.DelegateDialogAndroid
        ): DialogRegionSelection {

            return DialogRegionSelection().also {
                it.msg = msg
                it.textOk = text_ok
                it.textCancel = text_cancel
                it.delegateAndroidDialog = delegate
            }
        }
    }
}
