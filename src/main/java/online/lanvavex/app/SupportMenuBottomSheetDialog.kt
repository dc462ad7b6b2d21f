/*
 * Injects its configuration when the view is created, then wires two rows: one opens the dialer
 * with qualityControlContacts, the other an email draft to defectsEmail. Each action dismisses the
 * sheet once launched.
 */
package online.lanvavex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector

/**
 * The support menu sheet: call the support line or write to it, at the contacts the settings give.
 */
class SupportMenuBottomSheetDialog : BottomSheetDialogFragment() {
    @JvmField
    var configRepository: ConfigRepository? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before configRepository is read below; without it the !! throws.
        Injector.getInstance().provideConfigComponent().inject(this)
        val view = inflater.inflate(R.layout.support_menu_bottom_sheet, container, false)
        val config = configRepository!!
        view.findViewById<TextView>(R.id.supportCall).setOnClickListener {
            // ACTION_DIAL only fills in the number; the user still has to place the call.
            open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + config.qualityControlContacts)))
        }
        view.findViewById<TextView>(R.id.supportEmail).setOnClickListener {
            // ACTION_SENDTO with a mailto: address offers only apps that handle email.
            open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.defectsEmail)))
        }
        return view
    }

    private fun open(intent: Intent) {
        startActivity(intent)
        dismiss()
    }
}
