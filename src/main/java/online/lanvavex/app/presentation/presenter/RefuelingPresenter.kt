/*
 * Only holds the session, branding and booking interactor it is built with; the class has no body
 * and makes no calls.
 */
package online.lanvavex.app.presentation.presenter

import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.domain.interactor.CarBookingInteractor

class RefuelingPresenter(
        private val sessionRepository: SessionRepository,
        private val brandingDataRepository: BrandingDataRepository,
        private val carBookingInteractor: CarBookingInteractor
)
