/*
 * Provides the onboarding slideshow content as a singleton whose entryData is built lazily on
 * first access, while each ResourceEntry loads its drawable into an ImageView through Glide.
 */
package online.lanvavex.app.slideshow

import android.widget.ImageView

import com.bumptech.glide.Glide

import online.lanvavex.app.LanvaVexApplication

object OnboardingDataManager: SlideshowDataManager() {
    class ResourceEntry(private val drawableId: Int,
                        titleId: Int,
                        descriptionId: Int): SlideshowDataManager.Entry {
        private fun getString(id: Int) = LanvaVexApplication.instance
            .resources
            .getString(id)

        /**
         * Strings are resolved once at construction, so an existing entry keeps the text of the
         * resources current at that moment.
         */
        override val title = getString(titleId)
        override val description = getString(descriptionId)

        override fun loadImage(imageView: ImageView) {
            Glide.with(imageView)
                .load(drawableId)
                .into(imageView)
        }
    }

    override fun getTranslationTablePrefix() = "onboarding"

    override val entryData by lazy {
        OnboardingEntryDataInitializer()
    }
}
