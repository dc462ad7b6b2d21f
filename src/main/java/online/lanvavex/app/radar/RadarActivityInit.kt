/*
 * Each function asks the Injector singleton for its config or session component at the moment of
 * the call. It returns the repository or backend service that component provides.
 */
package online.lanvavex.app.radar

import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector

// The radar screen's objects, from the injector.
internal fun configRepositoryInit(): ConfigRepository = Injector.getInstance().provideConfigComponent().configRepository

/**
 * The backend service comes from the config component, the same one configRepositoryInit reads.
 */
internal fun backendServiceInit(): RestApi = Injector.getInstance().provideConfigComponent().backendService

internal fun sessionRepositoryInit(): SessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
