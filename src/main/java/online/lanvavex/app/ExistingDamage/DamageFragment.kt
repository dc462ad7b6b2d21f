/*
 * Shows one existing damage entry: its photo loaded from the server, a static car scheme, and a
 * tinted image marking where the damage is. newInstance puts the GalleryImage into the arguments
 * Bundle, and onCreate reads it back. onViewCreated then starts three Glide loads into the
 * inflated layout.
 */
package online.lanvavex.app.ExistingDamage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.R
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.dpToPx

// Damage fragment with damage details
class DamageFragment : Fragment(), ExistingDamageChild {

    /**
     * Both repositories are resolved from the Injector singleton when the fragment is built. The
     * base URL and session id are read later, in onViewCreated.
     */
    private val userSettingsRepository = Injector.getInstance().provideApplicationComponent().userSettingsRepository
    private val configRepository = Injector.getInstance().provideConfigComponent().configRepository
    private lateinit var galleryImage : GalleryImage
    override val title = R.string.checkout_existing_damages

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This relies on the fragment being created through newInstance. Without that argument,
        // the double-bang fails here with a null-pointer exception.
        galleryImage =
                arguments!!.getParcelable(GALLERY_IMAGE_KEY)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_damage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The URL is the base URL joined directly to the image's path, with no separator added.
        // The request sends the session id as a Cookie header, and the corner radius is 17 dp
        // converted to pixels.
        Glide.with(this)
            .load(GlideUrl(configRepository.baseUrl + galleryImage.url, LazyHeaders.Builder().addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId).build()))
            .transform(CenterCrop(), RoundedCorners(requireContext().dpToPx(17)))
            .into(requireView().findViewById<ImageView>(R.id.damageImage))

        // image - scheme for damage
        Glide.with(this).load(R.drawable.cartrans).into(requireView().findViewById<ImageView>(R.id.damagePositionStatic))

        // Maps the damage type code to its marker drawable. Any code not listed here gives 0.
        val imageId = when (galleryImage.troubleType) {
            "V1A1" -> R.drawable.v1a1
            "V1A2" -> R.drawable.v1a2
            "V1A3" -> R.drawable.v1a3
            "V1A4" -> R.drawable.v1a4
            "V1A5" -> R.drawable.v1a5
            "V1A6" -> R.drawable.v1a6
            "V1A7" -> R.drawable.v1a7

            "V1B1" -> R.drawable.v1b1
            "V1B2" -> R.drawable.v1b2
            "V1B3" -> R.drawable.v1b3
            "V1B4" -> R.drawable.v1b4
            "V1B5" -> R.drawable.v1b5
            "V1B6" -> R.drawable.v1b6
            "V1B7" -> R.drawable.v1b7

            "V1C1" -> R.drawable.v1c1
            "V1C2" -> R.drawable.v1c2
            "V1C3" -> R.drawable.v1c3
            "V1C4" -> R.drawable.v1c4
            "V1C5" -> R.drawable.v1c5
            "V1C6" -> R.drawable.v1c6
            "V1C7" -> R.drawable.v1c7
            else -> 0
        }

        // Tints the marker drawable with colorAccent through ColorFilterTransformation, so the
        // marked area shows in the accent color.
        Glide.with(this).load(imageId).apply(RequestOptions.bitmapTransform(ColorFilterTransformation(ContextCompat.getColor(requireContext(), R.color.colorAccent)))).into(requireView().findViewById<ImageView>(R.id.damagePosition))
    }

    companion object {
        /**
         * The same key is used to write the argument in newInstance and to read it in onCreate.
         */
        private const val GALLERY_IMAGE_KEY = "galleryImage"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment DamageFragment.
         */
        fun newInstance(galleryImage: GalleryImage): DamageFragment {
            // The framework keeps the arguments Bundle across fragment recreation, so onCreate can
            // read the image again after a configuration change.
            return DamageFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(GALLERY_IMAGE_KEY, galleryImage)
                }
            }
        }
    }
}
