/*
 * The onboarding slides are built from the app's own resources, looked up by name in its package,
 * and come back as EntryData with the logo shown.
 */
package online.lanvavex.app.slideshow

import online.lanvavex.app.LanvaVexApplication

/**
 * The onboarding slides the app ships: drawable "onboarding_<n>" with strings
 * "onboarding_<n>_title" and "onboarding_<n>_description", n from 1 while they exist.
 */
internal fun OnboardingEntryDataInitializer(): SlideshowDataManager.EntryData {
    val app = LanvaVexApplication.instance
    val resources = app.getBaseResources()
    val prefix = OnboardingDataManager.getTranslationTablePrefix()
    // getIdentifier returns 0 for a missing name, so the first n that lacks any of the three ends
    // the list. For example, if onboarding_3 has no title, only slides 1 and 2 are used, even if
    // slide 4 is complete.
    val entries = generateSequence(1) { it + 1 }
            .map { n ->
                Triple(resources.getIdentifier("${prefix}_$n", "drawable", app.packageName),
                        resources.getIdentifier("${prefix}_${n}_title", "string", app.packageName),
                        resources.getIdentifier("${prefix}_${n}_description", "string", app.packageName))
            }
            .takeWhile { (drawable, title, description) -> drawable != 0 && title != 0 && description != 0 }
            .map { (drawable, title, description) -> OnboardingDataManager.ResourceEntry(drawable, title, description) }
            .toList()
    // The first argument is showLogo: onboarding passes true, while news passes false.
    return SlideshowDataManager.EntryData(true, entries)
}
