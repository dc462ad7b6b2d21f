/*
 * Shows a full-screen, transparent dialog that lists countries and their locations so the user can
 * pick one. The presenter comes from the session component of Injector. When initListRegion runs,
 * it builds a filtered copy of the country list and passes it to the RegionSelectionAdapter with a
 * row-click handler. That handler maps the tapped row back to a location, stores its URL and id,
 * and then does one of two things. If isAuth is set, it starts LoadingActivity. Otherwise it calls
 * reloadLoading on the delegate. Either way the dialog then closes.
 */
package online.lanvavex.app.location

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import kotlinx.android.synthetic.main.location_fragment.*
import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RegionSelectionAdapter

class LocationFragment : LanvaVexMvpAppCompatDialogFragment(), LocationFragmentView {

    companion object {
        /**
         * The caller's isAuth and delegate are set on the instance before show; the fragment is
         * shown with an empty tag.
         */
        fun show(fragmentManager: FragmentManager, isAuth: Boolean, delegate: LocationDelegate?) {
            val locationFragment = LocationFragment().apply {
                this.isAuth = isAuth
                this.delegate = delegate
            }
            locationFragment.show(fragmentManager, "")
        }
    }

    @InjectPresenter
    lateinit var mLocationPresenter: LocationFragmentPresenter
    private var delegate: LocationDelegate? = null

    private var isAuth = false

    /**
     * The !! throws if the session component has no presenter to provide.
     */
    @ProvidePresenter
    fun provideLocationPresenter() = Injector.getInstance().provideSessionComponent()
        .locationFragmentPresenter!!

    /**
     * The click handler indexes into this list, so its order must match the rows the adapter was
     * given.
     */
    private var mCurrentList = mutableListOf<Country>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.location_fragment, container, false)

        // The dialog window is stretched to the full screen with no dim and a transparent
        // background.
        dialog?.let {
            it.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val param = it.window!!.attributes
            param.dimAmount = 0.0f
            it.window!!.attributes = param
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val cancel = view.findViewById<TextView>(R.id.location_cancel)

        // Without auth there is no cancel button and the dialog cannot be cancelled, so the user
        // must pick a location to close it.
        if (!isAuth) {
            cancel.visibility = View.GONE
            isCancelable = false
        }

        cancel.setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun initListRegion(reload: Boolean) {
        mCurrentList.clear()
        val isBetaFunctionsEnabled = mLocationPresenter.userSettingsRepository.isBetaFunctionsEnabled()
        // A location is kept only if it is not private and, unless beta functions are enabled, not
        // marked debug. A country whose locations are all filtered out stays in the list with an
        // empty list.
        mCurrentList.addAll(
            Constants.countries.map { (id, name, locationModels) ->
                Country(id, name, locationModels.filter { location ->
                    !location.isPrivate && (isBetaFunctionsEnabled || !location.debug)
                })
            }
        )

        recyclerRegionSelectionFragment.layoutManager = LinearLayoutManager(context)
        val curLang = resources.configuration.locale.language
        val adapter = RegionSelectionAdapter(mCurrentList, curLang) { view ->
            val position = recyclerRegionSelectionFragment.getChildAdapterPosition(view)

            // Each country takes one header row followed by its locations
            var prevCountryEnd = 0
            mCurrentList.forEach { (_, _, locationModels) ->
                if (position in (prevCountryEnd + 1)..locationModels.size + prevCountryEnd) {
                    val location = locationModels[position - prevCountryEnd - 1]
                    // The global base URL and the stored city are both updated before the app
                    // moves on.
                    Constants.baseUrl = location.url
                    Preferences.city = location.id
                    if (isAuth) {
                        val intent = LoadingActivity.newIntent()
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        startActivity(intent)
                    } else {
                        delegate?.reloadLoading()
                    }
                    dismiss()
                }
                prevCountryEnd += locationModels.size + 1
            }
        }
        recyclerRegionSelectionFragment.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // onResume applies the full-screen size again, the same size set in onCreateView.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar has to be removed here, before the fragment sets the dialog's content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Only the unauthenticated path calls this, to reload after a location is chosen.
     */
    interface LocationDelegate {
        fun reloadLoading()
    }
}
