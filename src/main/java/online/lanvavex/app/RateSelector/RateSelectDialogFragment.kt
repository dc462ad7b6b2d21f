/*
 * Shows a full-screen rate-picking dialog whose list is filled and enabled by the presenter
 * through the RateSelectView callbacks. Its results go out through the host activity's
 * InteractionListener and OnBuyTicketListener, and through the optional RateSelectCallback
 * delegate. Rows can only be chosen once the admission-act switch reports signed. Picking a
 * per-minute rate reports at once, while picking a rate pack first asks for confirmation. An
 * inspection timer from MapActivity is shown while the view exists, and the subscription is
 * cleared in onDestroyView.
 */
package online.lanvavex.app.RateSelector

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.Type
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.AvailableRates
import online.lanvavex.app.DataModels.PerMinuteRateData
import online.lanvavex.app.DataModels.RateData
import online.lanvavex.app.DataModels.RatePackData
import online.lanvavex.app.ExistingDamage.ExistingDamageChild
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.ObjectInspect
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RateSelectPresenter
import online.lanvavex.app.presentation.presenter.RateSelectView
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.widgets.DialogAndroidAlert

/**
 * Must be created through newInstance, because onCreate reads the nested flag from arguments with
 * a non-null assertion. The host activity must implement both listener interfaces, or onAttach
 * throws.
 */
class RateSelectDialogFragment : LanvaVexMvpAppCompatDialogFragment(), RateSelectView, ExistingDamageChild {
    @InjectPresenter
    @JvmField
    var rateSelectPresenter: RateSelectPresenter? = null

    /**
     * Optional receiver for closing by cancel and for the confirmed finish-book action; a null
     * value simply skips those notifications.
     */
    var delegate: RateSelectCallback? = null
        set
    private lateinit var buyTicketListener: OnBuyTicketListener
    private lateinit var ratesAdapter: RatesAdapter
    private val rates = mutableListOf<RateData>()
    /**
     * Assigned in onAttach from the host activity, so it is ready before any view callback uses
     * it.
     */
    lateinit var listener: InteractionListener

    private lateinit var listRates: ListView
    private lateinit var admissionActSwitch: SwitchCompat

    /**
     * True when the dialog is shown inside another one; it suppresses the extra side padding in
     * onCreateView.
     */
    private var nested = false

    private val analyticAggregator: AnalyticAggregator by lazy { Injector.getInstance().provideApplicationComponent().analyticAggregator }
    /**
     * Holds subscriptions tied to the view's lifetime; it is cleared rather than disposed, so a
     * re-created view can add to it again.
     */
    private val viewCreatedDisposable = CompositeDisposable()

    @StringRes
    override val title = R.string.rate_selection
    private var titleHidden = false

    /**
     * Read only in onCreateView, so it must be called before the view is created to have any
     * effect.
     */
    fun hideTitle() {
        titleHidden = true
    }

    /**
     * Takes the presenter from the session component; the assertion throws if the component yields
     * null.
     */
    @ProvidePresenter
    fun provideRateSelectPresenter(): RateSelectPresenter =
            Injector.getInstance()
                    .provideSessionComponent()
                    .getRateSelectPresenter()!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nested = arguments!!.getBoolean(KEY_NESTED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.rate_select_dialog, container, false)
        // Adds 20dp of horizontal padding only to a standalone dialog when the new dialog style is
        // on, keeping the existing top and bottom padding.
        if (!nested && resources.getBoolean(R.bool.new_rate_dialog)) {
            val paddingSize = KotlinUtils.dpToPx(requireContext(), 20)
            view.setPadding(paddingSize, view.paddingTop, paddingSize, view.paddingBottom)
        }

        if (titleHidden) {
            view.findViewById<LinearLayout>(R.id.selectRateTitleLayout).visibility = View.GONE
            view.findViewById<View>(R.id.selectRatePadding).visibility = View.GONE
        }

        if (!resources.getBoolean(R.bool.isVideo)) {
            view.findViewById<TextView>(R.id.videoText).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.videoText).visibility = View.VISIBLE
        }

        // The window is null when the fragment is not shown as a dialog, and then the full-screen
        // sizing and blurred background are skipped.
        val window = this.dialog?.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            val mainDialogRate = view.findViewById<LinearLayout>(R.id.mainDialogRate)
            val windowLayout = window.attributes
            // Turns off the system dim, since the translucent blurred bitmap below takes its place
            // as the backdrop.
            windowLayout.dimAmount = 0.0f
            window.attributes = windowLayout
            val rs = RenderScript.create(context)
            // Radius 15 with passes 1 runs the blur kernel twice, because blur applies one pass
            // before its loop. The same bitmap backs both the window and the main layout.
            val blurBitmap = RSBlurProcessor(rs).blur(getBitmapFromView(mainDialogRate), 15f, 1)
            window.setBackgroundDrawable(BitmapDrawable(requireContext().resources, blurBitmap))
            mainDialogRate.background = BitmapDrawable(requireContext().resources, blurBitmap)
        }


        // Needs the presenter to exist already, since the adapter gets branding from it. The list
        // shows the progress bar while it has no rows.
        ratesAdapter = RatesAdapter(requireContext(), rates, rateSelectPresenter!!.getBranding())
        listRates = view.findViewById<ListView>(R.id.listRates)
        listRates.adapter = ratesAdapter
        listRates.emptyView = view.findViewById<ProgressBar>(R.id.loadingListPlaceholder)

        admissionActSwitch = view.findViewById(R.id.admissionActSwitch)
        // Each toggle goes to the presenter, which is expected to answer through
        // enableRatesSelection.
        admissionActSwitch.setOnCheckedChangeListener { _, isChecked -> rateSelectPresenter!!.onActSignChange(isChecked) }

        val timerInspect = view.findViewById<TextView>(R.id.timerInspect)
        timerInspect.visibility = View.VISIBLE



        (requireActivity() as MapActivity).subject
                .subscribe { inspect: ObjectInspect ->
                    if (this@RateSelectDialogFragment.view != null) {
                        // Type 0 updates the countdown text; any other type hides the timer, and
                        // the view check drops events that arrive after the view is gone.
                        if (inspect.type == 0) {
                            timerInspect.text = inspect.timer
                        } else {
                            timerInspect.visibility = View.GONE
                        }
                    }
                }
                .addTo(viewCreatedDisposable)




        // With the any-time flag the button just closes the dialog. Otherwise it becomes a
        // finish-booking button that asks for confirmation and then calls the delegate.
        if (resources.getBoolean(R.bool.is_any_time)) {
            view.findViewById<Button>(R.id.buttonCancel).apply {
                setText(R.string.cancel)
                setOnClickListener { dismiss() }

            }
        } else {
            view.findViewById<Button>(R.id.buttonCancel).apply {
                setText(R.string.finish_book)
                setOnClickListener {
                    DialogAndroidAlert.getDialogAlertAndroid(getString(R.string.cancel_reservation),
                            getString(R.string.dialog_ok),
                            getString(R.string.cancel),
                            object : DialogAndroidAlert.DelegateDialogAndroid {
                                override fun onSuccess() {
                                    delegate?.onFinishBook()
                                }

                                override fun onCancel() {}
                            },
                            null,
                            resources.getBoolean(R.bool.useColoredNegativeButton))
                            .show(requireActivity().supportFragmentManager, CANCEL_DIALOG_TAG)

                }

            }
        }
        view.findViewById<TextView>(R.id.textAdmissionAct).setOnClickListener {
            ShowUrlService.showUrl(activity!!, Constants.getServerUrl() + "/profile/act")
        }
        return view
    }


    interface RateSelectCallback {
        fun onCloseRate()
        fun onFinishBook()
    }

    /**
     * Runs when the dialog is cancelled, for example by back or an outside touch, but not on a
     * plain dismiss.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        delegate?.onCloseRate()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requesting the no-title feature has to happen before the dialog's content is set, which
        // is why it is done here right after creation.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is made on the context, but the stored value is the activity cast to the
        // interface.
        if (context is InteractionListener) {
            listener = activity as InteractionListener
        } else {
            throw RuntimeException("Parent activity must implement InteractionListener")
        }
        if (context is OnBuyTicketListener) {
            buyTicketListener = activity as OnBuyTicketListener
        } else {
            throw RuntimeException("Parent activity must implement OnBuyTicketListener")
        }
    }



    override fun onStart() {
        super.onStart()
        // Applies the full-screen size again each time the fragment starts, after the dialog has
        // been shown.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * Hands the purchase to the host activity and then closes, also closing a parent dialog
     * fragment through dismiss.
     */
    override fun buyTicket() {
        buyTicketListener.buyTicket()
        dismiss()
    }

    override fun showRates(availableRates: AvailableRates) {
        // The adapter was built over this list, and the new per-minute rates are added before the
        // rate packs, so that order sets the row order.
        rates.clear()

        ratesAdapter._Rates.apply {
            addAll(availableRates.mPerMinuteRates)
            addAll(availableRates.mRatePacks)
        }
        ratesAdapter.notifyDataSetChanged()
    }

    override fun showBuyTicketMessage(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun enableRatesSelection(signed: Boolean) {
        admissionActSwitch.isChecked = signed
        // Unsigned, the list is shown at half opacity and each tap only shows a toast asking to
        // sign the act. Signed, it is fully opaque and a tap acts on the chosen rate.
        if (signed) {
            listRates.alpha = 1f
            listRates.setOnItemClickListener { parent, view, position, id ->
                val rateData = rates[position]
                Analytics.event(Analytics.AnalyticsEvent.ride_rate_choise, rateData.name, 0)
                // Chooses by runtime class: per-minute rates report at once with an empty id, rate
                // packs ask for confirmation first, and any other class does nothing.
                if (PerMinuteRateData::class.java.isAssignableFrom(rateData.javaClass)) {
                    listener.onRateSelected("")
                    if (analyticAggregator != null) {
                        val params = Bundle()
                        params.putString("rate", "perMinute")
                        analyticAggregator.logEvent("select_content", params)
                    }
                } else if (RatePackData::class.java.isAssignableFrom(rateData.javaClass)) {
                    val title = if (resources.getBoolean(R.bool.rateStartDialogShowTitle)) getString(R.string.app_name) else null
                    // The confirmation text has its {ratePackName} placeholder replaced with the
                    // pack name and is shown as HTML. The title is shown only when the resource
                    // flag is on.
                    DialogAndroidAlert.getDialogAlertAndroid(
                            Html.fromHtml(getString(R.string.rate_pack_buy_confirmation).replace("{ratePackName}", rateData.name, false)),
                            getString(R.string.yes),
                            getString(R.string.no),
                            object : DialogAndroidAlert.DelegateDialogAndroid {
                                override fun onSuccess() {
                                    // Without the any-time flag, the pack id goes to the listener
                                    // with a subscription analytics event; with it, the presenter
                                    // buys the ticket for that id.
                                    if (!resources.getBoolean(R.bool.is_any_time)) {
                                        listener.onRateSelected(rateData.id)
                                        if (analyticAggregator != null) {
                                            val params = Bundle()
                                            params.putString("rate", "subscription")
                                            params.putString("rateId", rateData.id)
                                            analyticAggregator.logEvent("select_content", params)
                                        }
                                    } else {
                                        rateSelectPresenter?.buyTicket(rateData.id)
                                    }
                                }

                                override fun onCancel() {}
                            },
                            title)
                            .show(requireFragmentManager(), "CUSTOM DIALOG")
                }
            }
        } else {
            listRates.alpha = .5f
            listRates.setOnItemClickListener { parent, view, position, id -> Toast.makeText(activity, R.string.need_act_signing_message, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Reports a null rate so the host can go on without a selection, then closes the dialog.
     */
    override fun onRatesLoadingError() {
        listener.onRateSelected(null)
        dismiss()
    }

    override fun onDestroyView() {
        // Clears the subscriptions before the view goes, so timer events stop touching views that
        // no longer exist.
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    interface OnBuyTicketListener {
        fun buyTicket()
    }



    interface InteractionListener {
        fun onRateSelected(rateId: String?)
    }

    /**
     * When this fragment is a child of another DialogFragment, closing it closes the parent as
     * well.
     */
    override fun dismiss() {
        super.dismiss()
        (parentFragment as? DialogFragment)?.dismiss()
    }

    companion object {

        const val TAG = "RateSelectDialogFragmentTag"
        private const val KEY_NESTED = "nested"
        private const val CANCEL_DIALOG_TAG = "cancelConfirmation"

        /**
         * Stores the nested flag in the arguments so it is restored with the fragment and read
         * back in onCreate.
         */
        @JvmStatic
        fun newInstance(nested: Boolean): RateSelectDialogFragment {
            val fragment = RateSelectDialogFragment()
            val args = Bundle()
            args.putBoolean(KEY_NESTED, nested)
            fragment.arguments = args
            return fragment
        }

        private fun getBitmapFromView(view: View): Bitmap {
            // Returns a fixed 1000 by 1000 bitmap filled with black at alpha 70 out of 255; the
            // view's own pixels are never drawn into it.
            val returnedBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
            returnedBitmap.eraseColor(Color.argb(70, 0, 0, 0))
            view.layout(0, 0, 0, 0)
            return returnedBitmap
        }
    }

    /**
     * Blurs a bitmap in place with the RenderScript blur intrinsic, using one allocation as both
     * input and output.
     */
    class RSBlurProcessor(private val rs: RenderScript) {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        fun blur(bitmap: Bitmap, radius: Float, passes: Int): Bitmap? {
            // On API levels below 17 it returns null and leaves the bitmap unblurred.
            if (!IS_BLUR_SUPPORTED) {
                return null
            }

            val width = bitmap.width
            val height = bitmap.height

            val inAlloc = Allocation.createTyped(rs, Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height).setMipmaps(false).create())
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            blur.setRadius(radius)

            inAlloc.copyFrom(bitmap)
            blur.setInput(inAlloc)
            // This first forEach is one blur pass before the loop, so the total is passes + 1; for
            // example, passes 2 gives three passes.
            blur.forEach(inAlloc)

            for (pass in 0 until passes) {
                blur.forEach(inAlloc)
            }

            // Writes the result back into the caller's bitmap, so the same object is returned
            // after the allocation and script are destroyed.
            inAlloc.copyTo(bitmap)

            inAlloc.destroy()
            blur.destroy()

            return bitmap
        }

        companion object {

            /**
             * Evaluated once when the class loads, from the running device's SDK level.
             */
            private val IS_BLUR_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        }
    }
}
