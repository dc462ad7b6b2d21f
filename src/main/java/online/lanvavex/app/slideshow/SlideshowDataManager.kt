package online.lanvavex.app.slideshow

import android.widget.ImageView
import java.io.Serializable

/**
 * Slides for SlideshowActivity: the onboarding of a first run, and news shown before the map.
 */
abstract class SlideshowDataManager {
    interface Entry : Serializable {
        val title: String
        val description: String

        fun loadImage(imageView: ImageView)
    }

    data class EntryData(val showLogo: Boolean, val entries: List<Entry>) : Serializable

    /**
     * The slides' texts are found under this prefix: "<prefix>_<n>_title" and so on, n from 1.
     */
    abstract fun getTranslationTablePrefix(): String

    abstract val entryData: EntryData

    open val hasEntries: Boolean
        get() = entryData.entries.isNotEmpty()
}
