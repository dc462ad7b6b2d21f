/*
 * Abstract MvpAppCompatDialogFragment base that gives its subclasses a layout inflater wrapping
 * the one super provides, so their views are inflated through LanvaVexLayoutInflater.
 */
package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater

import com.arellomobile.mvp.MvpAppCompatDialogFragment

import online.lanvavex.app.LanvaVexLayoutInflater

abstract class LanvaVexMvpAppCompatDialogFragment : MvpAppCompatDialogFragment() {

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // Fragment views go through LanvaVexLayoutInflater; no activity is passed here.
        return LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))
    }
}
