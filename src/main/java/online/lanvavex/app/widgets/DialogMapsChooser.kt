/*
 * Shows a bottom dialog that lets the user open a location in one of two map apps. The factory
 * puts both intents in the arguments. Each app button starts its intent and then dismisses the
 * dialog, and the back button only dismisses. onStart pins the window to the bottom of the screen
 * at full width.
 */
package online.lanvavex.app.widgets

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf

import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.R

class DialogMapsChooser: LanvaVexDialogFragment() {
    // The intents live in the arguments, so a dialog the system recreates still has them.
    private val googleIntent: Intent? get() = arguments?.getParcelable("googleIntent")
    /**
     * Each access reads the intent from the arguments again, so nothing is cached in a field.
     */
    private val yandexIntent: Intent? get() = arguments?.getParcelable("yandexIntent")

    companion object {
        fun getDialog(googleIntent: Intent, yandexIntent: Intent): DialogMapsChooser {
            return DialogMapsChooser().apply {
                arguments = bundleOf("googleIntent" to googleIntent, "yandexIntent" to yandexIntent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so its root layout params are not used;
        // onStart sets the window size instead. context!! throws if the fragment is not attached.
        return LanvaVexLayoutInflater.from(context!!)
            .inflate(R.layout.dialog_maps_chooser, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonYandex).setOnClickListener {
            startActivity(yandexIntent)
            dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonGoogle).setOnClickListener {
            startActivity(googleIntent)
            dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The dialog window exists by this point. Its attributes are copied, changed and then assigned
     * back, and the assignment is what applies them.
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
