// Stands in for the kotlin-android-extensions synthetic views of layout location_fragment (the compiler plugin can't be had).
package kotlinx.android.synthetic.main.location_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.R

val Fragment.recyclerRegionSelectionFragment: RecyclerView get() = requireView().findViewById(R.id.recyclerRegionSelectionFragment)
