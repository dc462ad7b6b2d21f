/*
 * Base for platform android.app dialog fragments that wraps the inflater from super in a
 * LanvaVexLayoutInflater and passes no activity.
 */
package online.lanvavex.app.Activities

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater

import online.lanvavex.app.LanvaVexLayoutInflater

abstract class LanvaVexDialogFragmentSupport : DialogFragment() {

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        return LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))
    }
}
