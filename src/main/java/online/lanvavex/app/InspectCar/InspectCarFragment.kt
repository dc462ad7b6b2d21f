/*
 * Shows a dialog that asks the user to confirm opening a car for inspection, stating the free
 * inspection time in minutes. When the user's data asks for a selfie, the open button first
 * launches the camera, uploads the photo for the map's selected car and confirms only when the
 * upload succeeds; otherwise it confirms directly. Confirming dismisses the dialog and calls the
 * handler's onAccept.
 */
package online.lanvavex.app.InspectCar

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers

import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.utils.toast

import rx_activity_result2.RxActivityResult

class InspectCarFragment : LanvaVexDialogFragment() {
    interface InspectCarHandler {
        fun onAccept()
    }

    /**
     * Both lateinit fields are set only by show, so the fragment must be created through it before
     * onViewCreated reads them.
     */
    private lateinit var delegate: InspectCarHandler
    private lateinit var sessionRepository: SessionRepository
    private val backendService: RestApi by lazy { Injector.getInstance()!!.provideApplicationComponent().getRestApi() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.inspect_car, container, false)

        KotlinUtils.clearBackground(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val askForSelfie = sessionRepository.userData!!.askForSelfie

        requireView().findViewById<TextView>(R.id.subtitle)
            .text = Html.fromHtml(String.format(getString(R.string.inspect_open_message), "<b>", sessionRepository.userData!!.freeInspectSeconds / 60, "</b>"))

        requireView().findViewById<TextView>(R.id.inspectSelfieMessage).visibility = if (askForSelfie) View.VISIBLE else View.GONE

        val openView = requireView().findViewById<TextView>(R.id.inspectOpen)

        if (askForSelfie) {
            openView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.camera_icon), null, null, null)
            openView.setText(R.string.takeSelfie)

            loggedClicks(openView)
                    .toFlowable(BackpressureStrategy.DROP)
                    .flatMapSingle({
                        RxActivityResult.on(this)
                                .startIntent(RegistrationCameraActivity.newSelfieIntent())
                                .firstOrError()
                    }, false, 1)
                    .filter { it.resultCode() == Activity.RESULT_OK }
                    .switchMapSingle { result ->
                        val photoUri = result.data().getParcelableExtra<Uri>("result")
                        // Takes the fragment and its activity from the result rather than this, so
                        // the code works on the instance current when the camera returns.
                        val fragment = result.targetUI()
                        val activity = fragment.requireActivity() as MapActivity
                        // The loading indicator is shown on subscribe and hidden after success or
                        // error; switchMapSingle drops a pending upload when a newer photo
                        // arrives.
                        backendService.sendSelfie(Injector.getInstance().provideMapComponent().getMapPresenter().selectedCar?.id, photoUri!!)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe { activity.showLoading(true) }
                                .doAfterTerminate { activity.showLoading(false) }
                                .map { fragment to it }
                    }
                    .subscribe { pair ->
                        val (fragment, result) = pair
                        // Success confirms through the returned fragment; Error shows the result
                        // as a toast and leaves the dialog open.
                        when (result) {
                            is BackendServiceKt.Result.Success -> fragment.onOpen()
                            is BackendServiceKt.Result.Error -> toast(result)
                        } }

        } else {
            openView.setOnClickListener {
                onOpen()
            }
        }

        requireView().findViewById<TextView>(R.id.inspectCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume because the dialog's window is available by then; this stretches the
        // dialog to full width with height fitted to content.
        requireDialog().window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun onOpen() {
        // Dismisses before notifying, so the handler runs with the dialog already closing.
        dismiss()
        delegate.onAccept()
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, delegate: InspectCarHandler, sessionRepository: SessionRepository) {
            val inspectCarFragment = InspectCarFragment()
            inspectCarFragment.delegate = delegate
            inspectCarFragment.sessionRepository = sessionRepository
            inspectCarFragment.show(fragmentManager, "InspectCarFragment")
        }
    }
}
