/*
 * Shows a bottom dialog that asks the user to accept an agreement. It can also show a line
 * formatted with a minute count. The two callbacks and the count are kept in fields rather than in
 * the arguments, so only the instance the factory built has them. Each button either runs its
 * callback or dismisses the dialog, or does both.
 */
package online.lanvavex.app.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.R

class DialogWithAgreement: LanvaVexDialogFragment() {
    private var onAgreeClicked: (() -> Unit)? = null
    private var onAgreementClicked: (() -> Unit)? = null
    private var freeBookMinutes = 0

    companion object {
        fun getDialog(onAgreeClicked: () -> Unit, onAgreementClicked: () -> Unit, freeBookMinutes: Int): DialogWithAgreement {
            return DialogWithAgreement().apply {
                this.onAgreeClicked = onAgreeClicked
                this.onAgreementClicked = onAgreementClicked
                this.freeBookMinutes = freeBookMinutes
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LanvaVexLayoutInflater.from(context!!)
            .inflate(R.layout.dialog_agreement, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The string is formatted even when the count is zero, although it is only shown for other
        // values.
        val message = getString(R.string.familiarize_with_agreement, freeBookMinutes)
        // Only exactly zero hides the info line; any other value, including a negative one, shows
        // it.
        if (freeBookMinutes == 0)
            requireView().findViewById<TextView>(R.id.textViewInfo).visibility = View.GONE
        else {
            requireView().findViewById<TextView>(R.id.textViewInfo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewInfo).text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                else
                    Html.fromHtml(message)
        }

        // Opening the agreement does not dismiss the dialog, so the user can come back to it and
        // agree.
        requireView().findViewById<Button>(R.id.actButton).setOnClickListener {
            onAgreementClicked?.invoke()
        }

        // The agree callback runs first and then the dialog closes.
        requireView().findViewById<Button>(R.id.buttonAgree).setOnClickListener {
            onAgreeClicked?.invoke()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * This is the same window setup as the maps chooser: pinned to the bottom, full width, height
     * wrapping its content, with a transparent background.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val windowParams = window!!.attributes
        windowParams.gravity = Gravity.BOTTOM
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = windowParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }
}
