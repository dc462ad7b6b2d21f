package online.lanvavex.app.domain.interactor

import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.presentation.di.Injector

/**
 * When to ask the user to rate the app: every appRateRequestPeriod-th finished ride (the config's
 * period), until the user has rated it.
 */
class RateAppInteractor(private val userSettingsRepository: UserSettingsRepository) {
    /**
     * Counts one finished ride. True when the rides since the last request reach the period; the count
     * then starts again.
     */
    fun isRateAppRequestDue(): Boolean {
        if (userSettingsRepository.isAppRated) return false
        val ridesLeft = userSettingsRepository.nextRateAppRequestIn - 1
        val due = ridesLeft <= 0
        userSettingsRepository.nextRateAppRequestIn =
                if (due) Injector.getInstance().provideConfigComponent().configRepository.appRateRequestPeriod else ridesLeft
        return due
    }

    fun setAppRated() {
        userSettingsRepository.setIsAppRated(true)
    }
}
