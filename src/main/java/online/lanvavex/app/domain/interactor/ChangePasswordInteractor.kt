/*
 * Holds four private constructor properties: a ValidateNewPasswordUseCase, the backend RestApi,
 * the user settings repository and an analytics aggregator. It declares no members of its own.
 */
package online.lanvavex.app.domain.interactor

import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.UserSettingsRepository

class ChangePasswordInteractor(
        private val validateNewPasswordUseCase: ValidateNewPasswordUseCase,
        private val backendService: RestApi,
        private val userSettingsRepository: UserSettingsRepository,
        private val analyticAggregator: AnalyticAggregator
)
