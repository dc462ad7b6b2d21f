/*
 * Builds the session's two repositories by calling their constructors directly.
 * SessionComponentImpl reaches these methods through generated factories and wraps both in
 * DoubleCheck, so each runs once per session component.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.SessionRepositoryImpl;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.data.repository.ZonesRepositoryImpl;

public class SessionModule {
    /**
     * Hands its five arguments to the implementation unchanged; which instances are passed is
     * decided by the caller.
     */
    SessionRepository provideSessionRepository(NetworkExecutor networkExecutor, RestApi backendService, UserSettingsRepository userSettingsRepository, PushService pushService, AnalyticAggregator analyticAggregator) {
        return new SessionRepositoryImpl(networkExecutor, backendService, userSettingsRepository, pushService, analyticAggregator);
    }

    ZonesRepository provideZonesRepository(RestApi backendService) {
        return new ZonesRepositoryImpl(backendService);
    }
}
