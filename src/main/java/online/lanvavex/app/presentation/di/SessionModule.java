package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.data.repository.ZonesRepositoryImpl;

public class SessionModule {
    /**
     * SessionRepositoryImpl sends a user whose sign-up is unfinished on from the loading screen, so
     * it compiles only together with Activities/LoadingActivity.kt, which is still on the staged
     * list. When that lands, this returns new SessionRepositoryImpl(networkExecutor, backendService,
     * userSettingsRepository, pushService, analyticAggregator).
     */
    SessionRepository provideSessionRepository(NetworkExecutor networkExecutor, RestApi backendService, UserSettingsRepository userSettingsRepository, PushService pushService, AnalyticAggregator analyticAggregator) {
        throw new UnsupportedOperationException("SessionRepositoryImpl is not in the build yet");
    }

    ZonesRepository provideZonesRepository(RestApi backendService) {
        return new ZonesRepositoryImpl(backendService);
    }
}
