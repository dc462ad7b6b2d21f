/*
 * A dialog collects a car-condition report. Switches write flags into one shared CarCondition, a
 * comment sub-dialog fills its comment, and photos from a camera activity go into the images list
 * that the recycler adapter reads directly. Resource booleans decide which switches are shown and
 * what the operator button does. The report reaches the host activity only through setCarProblems,
 * called by save() or by the operator button when is_any_time is set. onAttach must succeed first,
 * because it requires the host to implement both listener interfaces, and every view subscription
 * sits in one CompositeDisposable that onDestroyView clears.
 */
package online.lanvavex.app.carRejection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.globalLayouts
import com.jakewharton.rxbinding2.widget.checkedChanges

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

import online.lanvavex.app.R
import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.ExistingDamage.ExistingDamageChild
import online.lanvavex.app.presentation.activity.CarReportDialogFragment.CarReportInteractionListener
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity

import rx_activity_result2.RxActivityResult

class RejectCarDialog : LanvaVexMvpAppCompatDialogFragment(), RejectCarView, ExistingDamageChild {
    /**
     * Set in onAttach and nulled in onDestroyView; the operator click uses a safe call, so a click
     * arriving after teardown does nothing here.
     */
    private var startRentListener: OnStartRentListener? = null

    override val title = R.string.do_you_want_to_tell_us_more

    /**
     * Lateinit and assigned only in onAttach, so save() or the operator button before attachment
     * would throw an uninitialized-property exception.
     */
    private lateinit var mListenerReject: CarReportInteractionListener

    /**
     * A single instance that the switch subscriptions and the comment delegate mutate in place,
     * and that is handed as-is to setCarProblems.
     */
    private val carCondition = CarCondition()
    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take new
     * subscriptions if the view is created again.
     */
    private val viewCreatedDisposable = CompositeDisposable()
    /**
     * The adapter reads this list live through getPhotos, so every change here must be followed by
     * a matching notify call on the adapter.
     */
    internal val images = mutableListOf<Uri>()

    /**
     * Evaluated on the first takePicture call and then cached for the fragment's lifetime.
     */
    private val brandingInfo: BrandingInfo by lazy { brandingInfoValue() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The documents switch and the operator button are hidden together; the button below still
        // gets its text and click subscription while hidden.
        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_documents)) {
            requireView().findViewById<Switch>(R.id.rejectCarDocuments).visibility = View.GONE
            requireView().findViewById<Button>(R.id.rejectCarOperator).visibility = View.GONE
        }

        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_smoked)) {
            requireView().findViewById<Switch>(R.id.rejectCarSmoke).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.rejectCarAddImage)
            .clicks()
            .subscribe { takePicture() }
            .addTo(viewCreatedDisposable)

        // The provider exposes the live list rather than a snapshot, so the adapter's item count
        // follows images immediately.
        requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter = PhotoRecyclerViewAdapter(
            object : PhotoRecyclerViewAdapter.PhotoProvider {
                override fun getPhotos(): List<Uri> = images

                override fun remove(position: Int) {
                    // Removal comes before updateImages so the list is hidden once the last photo
                    // is gone, then the adapter is told which position disappeared.
                    images.removeAt(position)
                    updateImages()

                    requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter!!.notifyItemRemoved(position)
                }
            }
        )

        // RxBinding's checkedChanges emits the current state on subscribe, so carCondition picks
        // up each switch's initial value right away, not only on user changes.
        requireView().findViewById<Switch>(R.id.rejectCarSmoke)
            .checkedChanges()
            .subscribe { checked -> carCondition.smoked = checked }
            .addTo(viewCreatedDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarDirty)
            .checkedChanges()
            .subscribe { checked -> carCondition.carIsDirty = checked }
            .addTo(viewCreatedDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarDocuments)
            .checkedChanges()
            .subscribe { checked -> carCondition.noDocuments = checked }
            .addTo(viewCreatedDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarCritical)
            .checkedChanges()
            .subscribe { checked -> carCondition.critical = checked }
            .addTo(viewCreatedDisposable)

        // Without this flag the tire and glass switches keep their layout visibility and get no
        // subscription, so those two flags keep whatever CarCondition starts with.
        if (resources.getBoolean(R.bool.show_glass_tire)) {
            viewCreatedDisposable += requireView().findViewById<Switch>(R.id.rejectCarTire).apply {
                visibility = View.VISIBLE
            }
                .checkedChanges()
                .subscribe { checked -> carCondition.tireIsFlat = checked }

            viewCreatedDisposable += requireView().findViewById<Switch>(R.id.rejectCarGlass).apply {
                visibility = View.VISIBLE
            }
                .checkedChanges()
                .subscribe { checked -> carCondition.brokenWindow = checked }
        }

        requireView().findViewById<ImageView>(R.id.rejectCarAddComment)
            .clicks()
            .subscribe {
                // The sub-dialog is prefilled with the current comment; its delegate stores the
                // new text and reveals the comment label with it.
                val commentDialog = RejectDialogComment().apply {
                    text = carCondition.comment
                    mDelegate = {
                        carCondition.comment = it

                        this@RejectCarDialog.requireView().findViewById<TextView>(R.id.rejectCarComment).apply {
                            visibility = View.VISIBLE
                            text = it
                        }
                    }
                }
                commentDialog.show(requireFragmentManager(), "")
            }
            .addTo(viewCreatedDisposable)

        if (resources.getBoolean(R.bool.is_any_time)) {
            requireView().findViewById<Button>(R.id.rejectCarOperator).text =
                resources.getString(R.string.start_rent_in_reject_dialog)
        }

        requireView().findViewById<Button>(R.id.rejectCarOperator)
            .clicks()
            .subscribe {
                // With is_any_time the report is handed over, rent is started and the dialog
                // closes; otherwise a confirmation offers to dial the company phone taken from the
                // hosting MapActivity's branding info.
                if (resources.getBoolean(R.bool.is_any_time)) {
                    mListenerReject.setCarProblems(carCondition, images)
                    startRentListener?.startRent()
                    this.dismiss()
                } else {
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.support_dialog)
                        .setMessage(R.string.support_dialog_text)
                        .setNegativeButton(R.string.no) { _: DialogInterface, _: Int -> }
                        .setPositiveButton(R.string.yes) { _: DialogInterface, _: Int ->
                            startActivity(
                                Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + (requireActivity() as MapActivity).mBrandingInfo?.company?.phoneNumber)
                                )
                            )
                        }
                        .show()
                }
            }
            .addTo(viewCreatedDisposable)

        val scrollView = requireView().findViewById<ScrollView>(R.id.rejectCarScroll)
        // globalLayouts fires on every layout pass, so the shadow is re-evaluated whenever photos
        // or the comment change the content height.
        viewCreatedDisposable += scrollView
            .globalLayouts()
            .subscribe {
                // Show the shadow only when the content is taller than the scroll view
                val needShadow = scrollView.getChildAt(0).height > scrollView.height
                requireView().findViewById<ImageView>(R.id.rejectCarShadow).visibility =
                    if (needShadow) View.VISIBLE else View.GONE
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reject_car, container, false)
    }

    /**
     * Collapses the photo strip when there are no images and shows it otherwise; called after each
     * add or remove.
     */
    internal fun updateImages() {
        requireView().findViewById<RecyclerView>(R.id.rejectCarImages).visibility =
            if (images.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Pushes the current flags and photo list to the host without closing the dialog.
     */
    fun save() {
        mListenerReject.setCarProblems(carCondition, images)
    }

    @SuppressLint("CheckResult")
    private fun takePicture() {
        // The camera is asked only for the remaining allowance: with a maximum of 5 and 3 photos
        // already taken, countCanTake is 2; at exactly 0 nothing is launched.
        val countCanTake = brandingInfo.settings.maxPhotosCountOnInspect - images.size

        if (countCanTake == 0) return

        // Results other than RESULT_OK, such as a cancelled capture, are filtered out and leave
        // the list unchanged.
        RxActivityResult.on(this)
            .startIntent(
                RegistrationCameraActivity.newDamageIntent(
                    countCanTake
                )
            )
            .filter { it.resultCode() == Activity.RESULT_OK }
            .subscribe { result ->
                val uris =
                    (result.data().getParcelableExtra<Parcelable>("result")!! as RegistrationCameraActivity.DamageResult).uris

                // targetUI is the fragment instance current when the result arrives, so the update
                // lands on a recreated fragment rather than a stale one.
                result.targetUI().apply {
                    images.addAll(uris)
                    updateImages()
                    // The insert range starts at the old size: with 2 images and 3 new uris, the
                    // size becomes 5 and items 2 to 4 are reported inserted.
                    requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter!!.notifyItemRangeInserted(
                        images.size - uris.size,
                        uris.size
                    )
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both checks test the context but cast activity; a host lacking either interface makes
        // attachment fail with a RuntimeException.
        if (context is CarReportInteractionListener) {
            mListenerReject =
                activity as CarReportInteractionListener
        } else {
            throw RuntimeException("Parent activity must implement CarReportInteractionListener")
        }

        if (context is OnStartRentListener) {
            startRentListener = activity as OnStartRentListener
        } else {
            throw RuntimeException("Parent activity must implement OnStartRentListener")
        }
    }

    override fun onDestroyView() {
        // Clearing stops all view-bound subscriptions before the views go away; the camera result
        // subscription is not in this container.
        viewCreatedDisposable.clear()
        startRentListener = null
        super.onDestroyView()
    }


    /**
     * Implemented by the host activity and invoked only from the operator button when is_any_time
     * is set.
     */
    interface OnStartRentListener {
        fun startRent()
    }

    companion object {
        /**
         * Takes no arguments; the host's listeners are obtained in onAttach rather than passed in
         * here.
         */
        fun newInstance(): RejectCarDialog {
            val fragment = RejectCarDialog()
            return fragment
        }
    }
}
