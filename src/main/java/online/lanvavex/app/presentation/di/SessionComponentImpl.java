package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.ZonesRepository;

/**
 * Wires SessionModule and the session's factories. The repository is built once per session
 * component, so every screen of the session reads and writes the same one.
 */
final class SessionComponentImpl implements SessionComponent {
    final ConfigComponentImpl configComponent;
    final Provider<SessionRepository> sessionRepositoryProvider;
    final Provider<ZonesRepository> zonesRepositoryProvider;

    SessionComponentImpl(ConfigComponentImpl config, SessionModule module) {
        configComponent = config;
        ApplicationComponentImpl app = config.applicationComponent;
        sessionRepositoryProvider = DoubleCheck.provider(SessionModule_ProvideSessionRepositoryFactory.create(module,
                app.networkExecutorProvider, config.backendServiceProvider, app.userSettingsRepositoryProvider,
                config.pushServiceProvider, app.analyticAggregatorProvider));
        zonesRepositoryProvider = DoubleCheck.provider(SessionModule_ProvideZonesRepositoryFactory.create(module,
                config.backendServiceProvider));
    }

    @Override
    public SessionRepository getSessionRepository() {
        return sessionRepositoryProvider.get();
    }

    @Override
    public void inject(LanvavexFirebaseMessagingService service) {
        service.sessionRepository = sessionRepositoryProvider.get();
        service.pushService = configComponent.pushServiceProvider.get();
    }

    @Override
    public ConfigRepository getConfigRepository() {
        return configComponent.getConfigRepository();
    }

    @Override
    public MapComponent plusMapComponent(MapModule mapModule) {
        return new MapComponentImpl(this, mapModule);
    }
}
