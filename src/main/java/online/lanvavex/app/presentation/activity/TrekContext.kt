package online.lanvavex.app.presentation.activity

import android.content.Context
import com.google.gson.Gson
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.di.Injector

/**
 * The app-wide objects a screen reaches from its context.
 */
object TrekContext {
    val prefProvider = PrefProvider

    val analyticsAggregator: AnalyticAggregator
        get() = Injector.getInstance().provideApplicationComponent().analyticAggregator

    object PrefProvider {
        /**
         * The stored branding as a JSON list of operators (the one this app serves), or null before the
         * branding has arrived.
         */
        val brandingInfoJson: String?
            get() = Injector.getInstance().provideConfigComponent().brandingDataRepository.cachedBrandingInfo
                    ?.let { Gson().toJson(listOf(it)) }
    }
}

val Context.trekContext: TrekContext get() = TrekContext
