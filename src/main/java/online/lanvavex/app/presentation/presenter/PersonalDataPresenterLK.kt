/*
 * Only keeps its six constructor dependencies as private properties; the class has no body, so it
 * calls none of them.
 */
package online.lanvavex.app.presentation.presenter

import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.domain.interactor.ChangePasswordInteractor
import online.lanvavex.app.domain.interactor.LogoutUseCase

/**
 * Building it sends no request and touches no view.
 */
class PersonalDataPresenterLK(
        private val sessionRepository: SessionRepository,
        private val brandingDataRepository: BrandingDataRepository,
        private val configRepository: ConfigRepository,
        private val changePasswordInteractor: ChangePasswordInteractor,
        private val analyticAggregator: AnalyticAggregator,
        private val logoutUseCase: LogoutUseCase
)
