/*
 * Shows a dialog listing a "private trip" choice followed by one row for each allowed organization
 * passed in through the arguments. Tapping a row sends that row's organization id, or null for the
 * private row, to `bookCarClick` on the hosting `MapActivity` and then closes the dialog. The
 * fragment must be built with `newInstance` so that `onCreate` finds the list in its arguments.
 * `onCreate` reads that list before `onViewCreated` builds the rows from it.
 */
package online.lanvavex.app.CorporateTrip

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.AllowedOrganization
import online.lanvavex.app.R

class CorporateTripDialogFragment : DialogFragment() {
    /**
     * Row model for the list, where a null id marks the private trip and a non-null id is the
     * organization's own id.
     */
    private sealed class Item {
        abstract val id: String?
        abstract val name: String

        object Personal : Item() {
            override val id: String? = null
            /**
             * The label is read from the application's string resources the first time the object
             * is used, not each time a row is bound.
             */
            override val name: String = LanvaVexApplication.instance.getString(
                R.string.private_trip
            )
        }

        class Corporate(allowedOrganization: AllowedOrganization) : Item() {
            override val id: String? = allowedOrganization.id
            override val name: String = allowedOrganization.name
        }
    }

    private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val KEY_ALLOWED_ORGANIZATIONS = "allowedOrganizations"

        fun newInstance(
            allowedOrganizations: List<AllowedOrganization>,
        ): CorporateTripDialogFragment {
            return CorporateTripDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(
                        KEY_ALLOWED_ORGANIZATIONS,
                        ArrayList(allowedOrganizations)
                    )
                }
            }
        }
    }

    private lateinit var allowedOrganizations: List<AllowedOrganization>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both non-null assertions throw if the fragment was created without `newInstance`,
        // because then there are no arguments or no list under this key.
        allowedOrganizations = arguments!!.getParcelableArrayList(
            KEY_ALLOWED_ORGANIZATIONS,
        )!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets only the inflated layout's own drawing show around
        // the dialog content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return layoutInflater.inflate(R.layout.dialog_corporate_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The private choice is always at position 0, so two organizations give three rows with
        // the organizations at positions 1 and 2.
        val items = listOf(Item.Personal) + allowedOrganizations.map { Item.Corporate(it) }

        requireView().findViewById<RecyclerView>(R.id.corporateTripContainer).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = object : RecyclerView.Adapter<Holder>() {
                override fun getItemCount(): Int = items.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
                    return Holder(
                        layoutInflater.inflate(
                            R.layout.dialog_corporate_trip_row,
                            parent,
                            false
                        )
                    )
                }

                override fun onBindViewHolder(holder: Holder, position: Int) {
                    holder.itemView.findViewById<TextView>(R.id.corporateTripRowTitle).apply {
                        text = items[position].name
                        setOnClickListener {
                            // The position is read when the row is tapped rather than captured at
                            // bind time, so a recycled holder reports the row it currently shows.
                            val item = items[holder.adapterPosition]
                            (activity as MapActivity).mapActivityKt.bookCarClick(item.id)
                            dismiss()
                        }
                    }
                }
            }
        }
        // Cancel closes the dialog without calling `bookCarClick`, so no trip type is chosen.
        requireView().findViewById<TextView>(R.id.corporateTripCancel).setOnClickListener {
            dismiss()
        }
    }
}
