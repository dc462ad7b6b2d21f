package online.lanvavex.app.slideshow

import android.widget.ImageView
import com.bumptech.glide.Glide
import online.lanvavex.app.Preferences
import online.lanvavex.app.TranslationTable

/**
 * News the backend sends in its translation table: "news_<n>_title", "news_<n>_description" and
 * "news_<n>_image" (a picture's address), n from 1. They are shown once: taking them for the
 * slideshow remembers their pictures (Preferences.newsUrlsHash) until other news come.
 */
object NewsDataManager : SlideshowDataManager() {
    class UrlEntry(override val title: String, override val description: String, val imageUrl: String) : Entry {
        override fun loadImage(imageView: ImageView) {
            Glide.with(imageView)
                .load(imageUrl)
                .into(imageView)
        }
    }

    override fun getTranslationTablePrefix() = "news"

    override val entryData: EntryData
        get() {
            val entries = news()
            Preferences.newsUrlsHash = urlsHash(entries)
            return EntryData(false, entries)
        }

    override val hasEntries: Boolean
        get() = news().let { it.isNotEmpty() && urlsHash(it) != Preferences.newsUrlsHash }

    private fun news(): List<UrlEntry> = generateSequence(1) { it + 1 }
            .map { n ->
                val key = "${getTranslationTablePrefix()}_$n"
                Triple(TranslationTable.getString("${key}_title"), TranslationTable.getString("${key}_description"),
                        TranslationTable.getString("${key}_image"))
            }
            .takeWhile { (title, _, image) -> !title.isNullOrEmpty() && !image.isNullOrEmpty() }
            .map { (title, description, image) -> UrlEntry(title!!, description.orEmpty(), image!!) }
            .toList()

    private fun urlsHash(entries: List<UrlEntry>) = entries.map { it.imageUrl }.hashCode()
}
