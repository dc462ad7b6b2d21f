/*
 * Shows a dialog with either a message or a view from the caller, an optional title and up to two
 * buttons. Each button reports to a DelegateDialogAndroid and then closes the dialog. The
 * companion factories set the private fields directly. onCreateView reads those fields once,
 * inflates and configures the layout, and caches it in customView, so later calls return that same
 * view.
 */
package online.lanvavex.app.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import online.lanvavex.app.R

class DialogAndroidAlert: DialogFragment() {
    private var title: String? = null
    private var textOk: String? = null
    private var textCancel: String? = null
    private var msg: CharSequence? = null
    private var contentView: View? = null
    private var useColouredButtons = false
    private var delegateAndroidDialog: DelegateDialogAndroid? = null
    /**
     * If this is set before onCreateView runs, no layout is inflated and none of the stored texts
     * or listeners are applied; the view is returned as it is.
     */
    var customView: View? = null

    companion object {
        @JvmOverloads
        fun getDialogAlertAndroid(msg: CharSequence, textOk: String?, textCancel: String?,
                                  delegate: DelegateDialogAndroid?, title: String? = null,
                                  useColouredButtons: Boolean = false): DialogAndroidAlert {
            return DialogAndroidAlert().also {
                it.title = title
                it.msg = msg
                it.textOk = textOk
                it.textCancel = textCancel
                it.delegateAndroidDialog = delegate
                it.useColouredButtons = useColouredButtons
            }
        }
        /**
         * title comes first with a default, but contentView is required, so a Kotlin caller has to
         * use named arguments to skip title; msg stays unset on this path.
         */
        fun getDialogAlertAndroidView(title: String? = null, contentView: View,
                                      textOk: String?, textCancel: String?,
                                      delegate: DelegateDialogAndroid? = null): DialogAndroidAlert {
            return DialogAndroidAlert().also {
                it.title = title
                it.contentView = contentView
                it.textOk = textOk
                it.textCancel = textCancel
                it.delegateAndroidDialog = delegate
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The texts, content view and delegate live only in this instance, so a dialog the system
        // recreates is closed rather than shown empty.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The transparent background stops the window's default frame from showing behind the
        // inflated layout.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (customView == null) {
            customView = inflater.inflate(R.layout.dialog_android, container, false)

            val buttonOk = customView!!.findViewById<TextView>(R.id.dialog_ok)
            val buttonCancel = customView!!.findViewById<TextView>(R.id.dialog_cancel)
            val messageTextView = customView!!.findViewById<TextView>(R.id.dialog_message)

            if (useColouredButtons) {
                // If the fragment has no activity yet, the let yields null and the cancel button's
                // background is cleared.
                buttonCancel.background = this.activity?.let { ContextCompat.getDrawable(it, R.drawable.rounded_background_red) }
                buttonCancel.setTextColor(Color.WHITE)
            }

            if (!title.isNullOrEmpty()) {
                val titleView = customView!!.findViewById<TextView>(R.id.dialogTitle)
                titleView.visibility = View.VISIBLE
                titleView.text = title
            }

            // A content view takes the message's place, and the message text view is removed from
            // the layout.
            if (contentView != null) {
                customView!!.findViewById<FrameLayout>(R.id.dialogContentView).addView(contentView)
                messageTextView.visibility = View.GONE
            } else
                messageTextView.text = msg

            // A null or empty OK text hides the button with INVISIBLE, so it still takes up its
            // space in the layout.
            if (!textOk.isNullOrEmpty()) {
                buttonOk.text = textOk
                buttonOk.setOnClickListener {
                    delegateAndroidDialog?.onSuccess()
                    dismiss()
                }
            } else buttonOk.visibility = View.INVISIBLE

            // Only a null text removes the cancel button; an empty string still shows a blank
            // button that can be clicked.
            if (textCancel != null) {
                buttonCancel.text = textCancel
                buttonCancel.setOnClickListener {
                    delegateAndroidDialog?.onCancel()
                    dismiss()
                }
            } else buttonCancel.visibility = View.GONE
        }
        return customView!!
    }

    /**
     * Each callback runs before the dialog is dismissed.
     */
    interface DelegateDialogAndroid {
        fun onSuccess()
        fun onCancel()
    }
}
