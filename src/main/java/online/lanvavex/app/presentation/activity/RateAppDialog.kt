/*
 * Asks the user to rate the app. Rate goes through the presenter, which answers by calling
 * openStorePage, while Later completes at once. Both paths end in complete(), which reports to the
 * host activity only if it implements RateAppInteractionListener.
 */
package online.lanvavex.app.presentation.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RateAppPresenter
import online.lanvavex.app.presentation.view.RateAppView

/**
 * Asks the user to rate the app in the store. Either answer completes it for the screen that asked.
 */
class RateAppDialog : LanvaVexMvpAppCompatDialogFragment(), RateAppView {
    @InjectPresenter
    lateinit var rateAppPresenter: RateAppPresenter

    /**
     * The presenter comes from the order-complete component, so it is tied to that component's
     * life in Injector.
     */
    @ProvidePresenter
    fun provideRateAppPresenter(): RateAppPresenter = Injector.getInstance().provideOrderCompleteComponent().rateAppPresenter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_app_rate) { _, _ -> rateAppPresenter.onRateClick() }
            .setNegativeButton(R.string.rate_app_later) { _, _ -> complete() }
            .create()
    }

    override fun openStorePage() {
        // The store page address is built from the running package name, so it matches whichever
        // build is installed.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${requireContext().packageName}")))
        complete()
    }

    /**
     * A host that does not implement the listener is passed over without error.
     */
    private fun complete() {
        (activity as? RateAppInteractionListener)?.onComplete()
    }

    interface RateAppInteractionListener {
        fun onComplete()
    }

    companion object {
        const val TAG = "RateAppDialog"

        fun newInstance() = RateAppDialog()
    }
}
