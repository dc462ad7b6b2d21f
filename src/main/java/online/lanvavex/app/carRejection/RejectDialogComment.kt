/*
 * Shows an EditText prefilled with text; Save hands the edited text to mDelegate, and Cancel just
 * closes.
 */
package online.lanvavex.app.carRejection

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import online.lanvavex.app.R

/**
 * Edits the comment of a report; saving hands the text to mDelegate.
 */
class RejectDialogComment : DialogFragment() {
    /**
     * Set before the dialog is shown; it is read only when the dialog is created.
     */
    var text: String? = null
    var mDelegate: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            // A fixed id lets the framework restore the typed text when the dialog is recreated.
            id = R.id.rejectCommentInput
            setText(text)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.reject_comment_title)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ -> mDelegate?.invoke(input.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
