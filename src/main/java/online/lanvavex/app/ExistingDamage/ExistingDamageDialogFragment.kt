/*
 * Shows a full-screen dialog that pages through existing car damage images, then a reject page
 * and, when the use_rate_select_dialog_fragment flag is set, a rate-selection page. The gallery
 * images come in through the arguments Bundle in onCreate and drive both the page count and the
 * per-page fragments. In onViewCreated it subscribes to the host MapActivity's subject to update
 * the timer label, wires the pager, tabs and buttons, and collects every subscription in one
 * CompositeDisposable that onDestroyView clears. Cancelling the dialog or closing the rate page
 * restarts inspection on the activity.
 */
package online.lanvavex.app.ExistingDamage

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.jakewharton.rxbinding2.support.v4.view.RxViewPager
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.dialog_existing_damage.view.*
import online.lanvavex.app.Activities.LanvaVexAppCompatDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.R
import online.lanvavex.app.RateSelector.RateSelectDialogFragment
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.carRejection.RejectCarDialog

class ExistingDamageDialogFragment : LanvaVexAppCompatDialogFragment() {

    /**
     * Casts the host activity, so the dialog must only be shown from a MapActivity or this throws
     * ClassCastException.
     */
    internal val mapActivity: MapActivity
        get() = requireActivity() as MapActivity

    private val viewCreatedDisposable = CompositeDisposable()

    lateinit var galleryImages: List<GalleryImage>

    internal val rejectCarDialog: RejectCarDialog by lazy { RejectCarDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both non-null assertions require creation through newInstance; a bare constructor leaves
        // arguments null and crashes here.
        val args = arguments!!
        galleryImages = args.getParcelableArrayList(GALLERY_IMAGES_KEY)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Type 0 shows the running timer text; any other type shows the total cost in the same
        // label.
        mapActivity.subject.subscribe { inspect ->
            requireView().existingDamageTimer.text =
                if (inspect.type == 0) inspect.timer else inspect.totalCost
        }.addTo(viewCreatedDisposable)

        // Without the rate page, the bottom group is hidden and the cancel button takes its place,
        // relabelled when the is_any_time flag is set.
        if (!resources.getBoolean(R.bool.use_rate_select_dialog_fragment)) {
            requireView().bottomGroup.visibility = GONE
            requireView().buttonCancel.visibility = VISIBLE
            if (resources.getBoolean(R.bool.is_any_time)) {
               requireView().buttonCancel.text = resources.getString(R.string.cancel_book).uppercase()
            }
        }

        // Saves the reject page's state before finishing the rent, then closes this dialog.
        requireView().buttonCancel.setOnClickListener{
            rejectCarDialog.save()
            mapActivity.mapPresenter.onFinishRentButtonClick()
            dismiss()
        }

        val pager = requireView().existingDamagePager
        val adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            // index of the rate selection page, right after the reject page
            var last = galleryImages.size + 1

            // With 3 images and the flag on, pages are 0–2 damage, 3 reject, 4 rate, giving 5;
            // with the flag off, 4.
            override fun getCount(): Int {
                return if (pager.resources.getBoolean(R.bool.use_rate_select_dialog_fragment))
                    galleryImages.size + 2
                else
                    galleryImages.size + 1
            }

            override fun getItem(position: Int): Fragment {
                val activity = mapActivity
                return when (position) {
                    // The reject page reuses the single lazy RejectCarDialog, so the cancel button
                    // and page selection save the same instance.
                    galleryImages.size -> rejectCarDialog
                    last -> RateSelectDialogFragment.newInstance(true).apply {
                        hideTitle()
                        delegate = object : RateSelectDialogFragment.RateSelectCallback {
                            override fun onFinishBook() {
                                activity.stopTimer()
                                activity.mapPresenter.onFinishRentButtonClick()
                            }

                            // Mirrors onCancel so closing the rate page resumes the inspection
                            // like cancelling the dialog does.
                            override fun onCloseRate() {
                                activity.initInspectCondition(galleryImages)
                                activity.mapActivityKt.startInspectionTimer()
                            }
                        }
                    }

                    else -> DamageFragment.newInstance(galleryImages[position])
                }
            }

            // Each page takes 95% of the width, leaving a sliver of the next page visible
            // alongside clipToPadding being off.
            override fun getPageWidth(position: Int): Float {
                return 0.95f
            }
        }

        pager.adapter = adapter
        pager.clipToPadding = false
        viewCreatedDisposable += RxViewPager.pageSelections(pager).subscribe { position ->
            if (position == adapter.last) {
                // Reaching the rate page saves the reject page's choices first.
                rejectCarDialog.save()
            }

            // Every page fragment must implement ExistingDamageChild or this cast throws; its
            // title key is translated for the header.
            val child = adapter.getItem(position) as ExistingDamageChild
            requireView().existingDamageTitle.text = TranslationTable.getString(child.title)

            // Next is hidden on the final page because there is nothing to advance to.
            requireView().existingDamageNext.visibility =
                if (position == adapter.last) GONE else VISIBLE
        }

        requireView().existingDamageTabs.setupWithViewPager(requireView().existingDamagePager)

        requireView().existingDamageNext.clicks().subscribe {
            // Advances one page; the selection handler above then updates the title and Next
            // visibility.
            requireView().existingDamagePager.currentItem += 1
        }.addTo(viewCreatedDisposable)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_existing_damage, container, false)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        with(dialog.window!!) {
            // The no-title feature must be requested before the dialog's content is set, which is
            // why it happens here rather than later.
            requestFeature(Window.FEATURE_NO_TITLE)
            setLayout(MATCH_PARENT, MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the full-screen size once the dialog is starting so the window ends up at full
        // size.
        dialog!!.window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Restarts the inspection state and its timer with the same images when the user dismisses
        // the dialog.
        mapActivity.initInspectCondition(galleryImages)
        mapActivity.mapActivityKt.startInspectionTimer()
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the composite usable if the view is created again.
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    companion object {
        private const val GALLERY_IMAGES_KEY = "galleryImages"

        const val TAG = "existingDamageDialogFragment"

        fun newInstance(galleryImages: List<GalleryImage>): ExistingDamageDialogFragment {
            val fragment = ExistingDamageDialogFragment()
            val args = Bundle()
            // Copied into an ArrayList because the Bundle API takes that type.
            args.putParcelableArrayList(GALLERY_IMAGES_KEY, ArrayList(galleryImages))
            fragment.arguments = args
            return fragment
        }

        fun dismiss() {
            dismiss()
        }
    }
}
