package online.lanvavex.app

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import online.lanvavex.app.Activities.LanvaVexDialogFragment

class ImportDialog: LanvaVexDialogFragment() {

  interface ImportHandler {
    fun onAccept()
    fun onFail()
  }

  /**
   * Assigned only in show. Being lateinit, they throw if read before show sets them.
   */
  private lateinit var delegate: ImportHandler
  private lateinit var subtitleText: String

  companion object {
    /**
     * isCancelable and subtitleText are set after show. This works because show commits the fragment
     * transaction asynchronously, so onCreateView reads subtitleText later.
     */
    fun show(fragmentManager: FragmentManager, delegate: ImportHandler, title: String) : ImportDialog {
      val dialog = ImportDialog()
      dialog.delegate = delegate
      // The handler and title can't be saved with the fragment's state: the same instance is kept
      // when the activity is recreated on a rotation.
      dialog.retainInstance = true
      dialog.show(fragmentManager, "")
      dialog.isCancelable = false
      dialog.subtitleText = title
      return dialog
    }

    /**
     * The partner-account offer after the SMS code: accepting brings the account over from every
     * partner database (AKI, DeltaPlan, FC, AB), declining does nothing.
     */
    fun show(fragmentManager: FragmentManager, onImport: (Boolean, Boolean, Boolean, Boolean) -> Unit, title: String) =
        show(fragmentManager, object : ImportHandler {
          override fun onAccept() = onImport(true, true, true, true)

          override fun onFail() {}
        }, title)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.dialog_after_verefication_code, container, false)
    val dialog = dialog
    if (dialog != null) {
      val window = dialog.window
      if (window != null) {
        // A full-screen, undimmed window with a transparent background lets the layout draw its
        // own backdrop.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val params = window.attributes
        params.dimAmount = 0.0f
        window.attributes = params

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      }
    }

    val buttonInspectOk = view.findViewById<Button>(R.id.buttonInspectOk)
    bold(buttonInspectOk)
    // Both buttons dismiss the dialog before calling the handler.
    buttonInspectOk.setOnClickListener {
      dismiss()
      delegate.onAccept()
    }

    val buttonInspectFail = view.findViewById<Button>(R.id.buttonInspectFail)
    bold(buttonInspectFail)
    buttonInspectFail.setOnClickListener {
      dismiss()
      delegate.onFail()
    }

    val subtitle = view.findViewById<TextView>(R.id.subtitle)
    subtitle.text = subtitleText

    return view
  }

  private fun bold(view: TextView) {
    view.setTypeface(view.typeface, Typeface.BOLD)
  }

  override fun onResume() {
    super.onResume()

    // Reapplies the full-screen size on every resume. Both the dialog and its window must exist
    // here.
    dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)!!
    // The title feature has to be removed before content is set, which happens after
    // onCreateDialog returns.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }
}
