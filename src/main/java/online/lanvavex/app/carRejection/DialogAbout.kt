/*
 * Builds the about dialog: the app name as title, a version line with the operator's company name
 * below it, a close button and one that opens AboutUsActivity.
 */
package online.lanvavex.app.carRejection

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.BuildConfig
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.AboutUsActivity

/**
 * About the app: its name and version, and the operator from the host's branding.
 */
class DialogAbout : DialogFragment() {
    @JvmField
    var activity: MapActivity? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null when activity is unset or any step in the chain is null; listOfNotNull then drops
        // that line, leaving just the version.
        val operator = activity?.mBrandingInfo?.company?.name
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_name)
            .setMessage(listOfNotNull(getString(R.string.about_version, BuildConfig.VERSION_NAME), operator).joinToString("\n"))
            .setPositiveButton(R.string.close, null)
            .setNeutralButton(R.string.about_us_title) { _, _ -> startActivity(Intent(requireContext(), AboutUsActivity::class.java)) }
            .create()
    }
}
