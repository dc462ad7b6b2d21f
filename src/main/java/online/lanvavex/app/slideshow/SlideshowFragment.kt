/*
 * Shows one slideshow entry as a page. The entry travels as a Serializable argument and is read
 * back in onCreate. After the layout is inflated, its image, title and description fill the page's
 * views, along with a fixed bottom background image.
 */
package online.lanvavex.app.slideshow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import online.lanvavex.app.R

class SlideshowFragment: Fragment() {
    companion object {
        private const val KEY_ENTRY = "entry"

        /**
         * Keeping the entry in arguments lets the framework recreate the fragment with it, which
         * is why the entry is passed as a Serializable.
         */
        fun newInstance(entry: SlideshowDataManager.Entry): SlideshowFragment {
            return SlideshowFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_ENTRY, entry)
                }
            }
        }
    }

    private lateinit var entry: SlideshowDataManager.Entry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entry = arguments!!.getSerializable(KEY_ENTRY) as SlideshowDataManager.Entry
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_slideshow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.slideshowImage).apply {
            entry.loadImage(this)
        }

        requireView().findViewById<TextView>(R.id.slideshowText).text = entry.title

        requireView().findViewById<TextView>(R.id.slideshowDescription).text = entry.description

        // The bottom background is made visible only when the showSlideshow flag is set, but the
        // image is loaded into it either way.
        if (resources.getBoolean(R.bool.showSlideshow)) {
            requireView().findViewById<ImageView>(R.id.slideshowBottomBackground).visibility = View.VISIBLE
        }

        Glide.with(this)
                .load(R.drawable.anytime_onboarding_bottom)
                .into(requireView().findViewById<ImageView>(R.id.slideshowBottomBackground))
    }
}
