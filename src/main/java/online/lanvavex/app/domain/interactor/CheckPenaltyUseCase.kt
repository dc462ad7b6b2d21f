/*
 * Holds only a private SessionRepository and declares no other members.
 */
package online.lanvavex.app.domain.interactor

import online.lanvavex.app.data.repository.SessionRepository

class CheckPenaltyUseCase(
        private val sessionRepository: SessionRepository
)
