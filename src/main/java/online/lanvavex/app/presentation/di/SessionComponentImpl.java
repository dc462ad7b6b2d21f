package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;
import online.lanvavex.app.domain.interactor.PayDebtUseCase_Factory;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter_Factory;

/**
 * Wires SessionModule and the session's factories. The repository is built once per session
 * component, so every screen of the session reads and writes the same one.
 */
final class SessionComponentImpl implements SessionComponent {
    final ConfigComponentImpl configComponent;
    final Provider<SessionRepository> sessionRepositoryProvider;
    private final Provider<BankCardsPresenter> bankCardsPresenterProvider;

    SessionComponentImpl(ConfigComponentImpl config, SessionModule module) {
        configComponent = config;
        ApplicationComponentImpl app = config.applicationComponent;
        sessionRepositoryProvider = DoubleCheck.provider(SessionModule_ProvideSessionRepositoryFactory.create(module,
                app.networkExecutorProvider, config.backendServiceProvider, app.userSettingsRepositoryProvider,
                config.pushServiceProvider, app.analyticAggregatorProvider));
        Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider =
                () -> new BankCardOperationsInteractor(config.backendServiceProvider.get());
        bankCardsPresenterProvider = BankCardsPresenter_Factory.create(sessionRepositoryProvider, bankCardOperationsInteractorProvider,
                PayDebtUseCase_Factory.create(sessionRepositoryProvider, config.backendServiceProvider), config.configRepositoryProvider);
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
    public BankCardsPresenter getBankCardsPresenter() {
        return bankCardsPresenterProvider.get();
    }

    @Override
    public ConfigRepository getConfigRepository() {
        return configComponent.getConfigRepository();
    }
}
