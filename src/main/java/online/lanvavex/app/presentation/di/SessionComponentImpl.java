package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase_Factory;
import online.lanvavex.app.presentation.presenter.ProfilePresenter;
import online.lanvavex.app.presentation.presenter.ProfilePresenter_Factory;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter_Factory;
import online.lanvavex.app.presentation.presenter.VoucherPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter_Factory;

/**
 * Wires SessionModule and the session's factories. The repository is built once per session
 * component, so every screen of the session reads and writes the same one.
 */
final class SessionComponentImpl implements SessionComponent {
    final ConfigComponentImpl configComponent;
    final Provider<SessionRepository> sessionRepositoryProvider;
    private final Provider<VoucherPresenter> voucherPresenterProvider;
    private final Provider<ProfilePresenter> profilePresenterProvider;
    private final Provider<PromoPresenter> promoPresenterProvider;

    SessionComponentImpl(ConfigComponentImpl config, SessionModule module) {
        configComponent = config;
        ApplicationComponentImpl app = config.applicationComponent;
        sessionRepositoryProvider = DoubleCheck.provider(SessionModule_ProvideSessionRepositoryFactory.create(module,
                app.networkExecutorProvider, config.backendServiceProvider, app.userSettingsRepositoryProvider,
                config.pushServiceProvider, app.analyticAggregatorProvider));
        voucherPresenterProvider = VoucherPresenter_Factory.create(
                ActivateVoucherUseCase_Factory.create(config.backendServiceProvider, sessionRepositoryProvider));
        profilePresenterProvider = ProfilePresenter_Factory.create(sessionRepositoryProvider);
        promoPresenterProvider = PromoPresenter_Factory.create(sessionRepositoryProvider, config.brandingDataRepositoryProvider);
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
    public VoucherPresenter getVoucherPresenter() {
        return voucherPresenterProvider.get();
    }

    @Override
    public ProfilePresenter getProfilePresenter() {
        return profilePresenterProvider.get();
    }

    @Override
    public PromoPresenter getPromoPresenter() {
        return promoPresenterProvider.get();
    }
}
