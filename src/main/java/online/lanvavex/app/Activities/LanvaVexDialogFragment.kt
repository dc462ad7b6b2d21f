package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater

import androidx.fragment.app.DialogFragment

import online.lanvavex.app.LanvaVexLayoutInflater

abstract class LanvaVexDialogFragment : DialogFragment() {

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // Fragment views go through LanvaVexLayoutInflater; no activity is passed here.
        return LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))
    }
}
