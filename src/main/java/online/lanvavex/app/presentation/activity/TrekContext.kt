package online.lanvavex.app.presentation.activity

import android.content.Context
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.di.Injector

/**
 * The app's shared services as a screen reaches them through its context.
 */
object TrekContext {
    val analyticsAggregator: AnalyticAggregator
        get() = Injector.getInstance().provideApplicationComponent().analyticAggregator
}

val Context.trekContext: TrekContext
    get() = TrekContext
