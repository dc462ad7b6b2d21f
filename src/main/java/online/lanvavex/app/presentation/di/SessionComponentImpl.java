/*
 * Implements the session component by wiring every provider once in its constructor, from the
 * parent configuration component and the application component that it holds. The session
 * repository, the SMS sign-in interactor and the zones repository are wrapped in DoubleCheck and
 * built once per session. The other providers come from factories or lambdas that nothing here
 * caches. Child components receive this object and read its package-visible fields, which the
 * constructor assigns before any plus method can be called.
 */
package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor_Factory;
import online.lanvavex.app.domain.interactor.LoginUseCase_Factory;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.domain.interactor.LogoutUseCase_Factory;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor_Factory;
import online.lanvavex.app.domain.interactor.ValidateEmailFormatUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateLoginInputUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidatePhoneFormatUseCase_Factory;
import online.lanvavex.app.location.LocationFragmentPresenter;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter;
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter_Factory;
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter;
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter_Factory;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;
import online.lanvavex.app.domain.interactor.PayDebtUseCase_Factory;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter_Factory;
import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase_Factory;
import online.lanvavex.app.presentation.presenter.ProfilePresenter;
import online.lanvavex.app.presentation.presenter.ProfilePresenter_Factory;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter_Factory;
import online.lanvavex.app.presentation.presenter.RateSelectPresenter;
import online.lanvavex.app.presentation.presenter.RateSelectPresenter_Factory;
import online.lanvavex.app.presentation.presenter.VoucherPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter_Factory;

/**
 * Wires SessionModule and the session's factories. The repository is built once per session
 * component, so every screen of the session reads and writes the same one.
 */
@SuppressWarnings("unchecked")
final class SessionComponentImpl implements SessionComponent {
    /**
     * Package-visible so that child components can reach the configuration component and, through
     * it, the application component.
     */
    final ConfigComponentImpl configComponent;
    /**
     * Package-visible for child components; it holds the cached DoubleCheck provider, so children
     * get the session's single repository.
     */
    final Provider<SessionRepository> sessionRepositoryProvider;
    private final Provider<LogoutUseCase> logoutUseCaseProvider;
    private final Provider<PasswordLoginPresenter> passwordLoginPresenterProvider;
    private final Provider<LocationFragmentPresenter> locationFragmentPresenterProvider;
    /**
     * One per session: the phone and captcha of the first SMS step are read by the second.
     */
    final Provider<SmsSignInInteractor> smsSignInInteractorProvider;
    private final Provider<SmsLoginPresenter> smsLoginPresenterProvider;
    private final Provider<SmsVerificationPresenter> smsVerificationPresenterProvider;
    /**
     * Package-visible and cached per session, so every reader of this field shares one zones
     * repository.
     */
    final Provider<ZonesRepository> zonesRepositoryProvider;
    private final Provider<BankCardsPresenter> bankCardsPresenterProvider;
    private final Provider<VoucherPresenter> voucherPresenterProvider;
    private final Provider<ProfilePresenter> profilePresenterProvider;
    private final Provider<PromoPresenter> promoPresenterProvider;
    private final Provider<RateSelectPresenter> rateSelectPresenterProvider;

    /**
     * The order of assignments matters. sessionRepositoryProvider is set first because most of the
     * later factories take it as an argument, and Java rejects reading a final field before it has
     * been assigned.
     */
    SessionComponentImpl(ConfigComponentImpl config, SessionModule module) {
        configComponent = config;
        ApplicationComponentImpl app = config.applicationComponent;
        // DoubleCheck makes the first get build the repository through SessionModule, and every
        // later get, from any thread, returns that same object.
        sessionRepositoryProvider = DoubleCheck.provider(SessionModule_ProvideSessionRepositoryFactory.create(module,
                app.networkExecutorProvider, config.backendServiceProvider, app.userSettingsRepositoryProvider,
                config.pushServiceProvider, app.analyticAggregatorProvider));
        // Not cached, so each getLogoutUseCase call may yield a new use case; all of them share
        // the session repository.
        logoutUseCaseProvider = LogoutUseCase_Factory.create(sessionRepositoryProvider, config.backendServiceProvider,
                app.userSettingsRepositoryProvider, config.brandingDataRepositoryProvider, config.pushServiceProvider);
        // A new LoginModule is created here because none is passed in. The password sign-in gets
        // the login use case and a separate email and phone interactor.
        passwordLoginPresenterProvider = LoginModule_ProvideLoginPresenterFactory.create(new LoginModule(), app.userSettingsRepositoryProvider,
                config.brandingDataRepositoryProvider, LoginUseCase_Factory.create(sessionRepositoryProvider, ValidateLoginInputUseCase_Factory.create()),
                LoginInteractor_Factory.create(ValidateEmailFormatUseCase_Factory.create(), ValidatePhoneFormatUseCase_Factory.create()),
                app.carBluetoothControllerProvider, app.analyticAggregatorProvider);
        locationFragmentPresenterProvider = LocationModule_ProvideLocationFragmentPresenterFactory.create(new LocationModule(), app.userSettingsRepositoryProvider);
        // Cached so that the SMS login presenter and the verification presenter, both wired below,
        // receive the same interactor instance.
        smsSignInInteractorProvider = DoubleCheck.provider(SmsSignInInteractor_Factory.create(config.backendServiceProvider,
                sessionRepositoryProvider, app.userSettingsRepositoryProvider, app.analyticAggregatorProvider));
        // This login interactor is built from its own validator factories, separately from the one
        // given to the password screen.
        smsLoginPresenterProvider = SmsLoginPresenter_Factory.create(
                LoginInteractor_Factory.create(ValidateEmailFormatUseCase_Factory.create(), ValidatePhoneFormatUseCase_Factory.create()),
                smsSignInInteractorProvider, config.brandingDataRepositoryProvider);
        smsVerificationPresenterProvider = SmsVerificationPresenter_Factory.create(smsSignInInteractorProvider,
                config.configRepositoryProvider, app.userSettingsRepositoryProvider);
        zonesRepositoryProvider = DoubleCheck.provider(SessionModule_ProvideZonesRepositoryFactory.create(module,
                config.backendServiceProvider));
        // A plain lambda rather than a factory: each get builds a new interactor over whatever the
        // backend service provider returns at that moment.
        Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider =
                () -> new BankCardOperationsInteractor(config.backendServiceProvider.get());
        // The presenter and its debt-payment use case both read the same cached session
        // repository.
        bankCardsPresenterProvider = BankCardsPresenter_Factory.create(sessionRepositoryProvider, bankCardOperationsInteractorProvider,
                PayDebtUseCase_Factory.create(sessionRepositoryProvider, config.backendServiceProvider), config.configRepositoryProvider);
        voucherPresenterProvider = VoucherPresenter_Factory.create(
                ActivateVoucherUseCase_Factory.create(config.backendServiceProvider, sessionRepositoryProvider));
        profilePresenterProvider = ProfilePresenter_Factory.create(sessionRepositoryProvider);
        promoPresenterProvider = PromoPresenter_Factory.create(sessionRepositoryProvider, config.brandingDataRepositoryProvider);
        // Takes the location service and the Android context from the application component, and
        // does not use the session repository.
        rateSelectPresenterProvider = RateSelectPresenter_Factory.create(config.backendServiceProvider,
                config.brandingDataRepositoryProvider, app.locationServiceProvider, app.contextProvider);
    }

    @Override
    public SessionRepository getSessionRepository() {
        return sessionRepositoryProvider.get();
    }

    @Override
    public void inject(LanvavexFirebaseMessagingService service) {
        // The session repository comes from the cached provider, so the service works on the same
        // instance as the session's screens.
        service.sessionRepository = sessionRepositoryProvider.get();
        service.pushService = configComponent.pushServiceProvider.get();
    }

    @Override
    public BankCardsPresenter getBankCardsPresenter() {
        return bankCardsPresenterProvider.get();
    }

    @Override
    public ConfigRepository getConfigRepository() {
        // Delegates to the parent configuration component instead of holding a provider of its
        // own.
        return configComponent.getConfigRepository();
    }

    @Override
    public LogoutUseCase getLogoutUseCase() {
        return logoutUseCaseProvider.get();
    }

    @Override
    public SmsLoginPresenter getSignInPresenter() {
        return smsLoginPresenterProvider.get();
    }

    @Override
    public SmsVerificationPresenter getSmsVerificationPresenter() {
        return smsVerificationPresenterProvider.get();
    }

    @Override
    public PasswordLoginPresenter getPasswordLoginPresenter() {
        return passwordLoginPresenterProvider.get();
    }

    @Override
    public LocationFragmentPresenter getLocationFragmentPresenter() {
        return locationFragmentPresenterProvider.get();
    }

    @Override
    public LoadingComponent plusLoadingComponent(LoadingModule loadingModule) {
        // Each plus method builds a new child over this component, and the caller keeps the child
        // for as long as its objects should live.
        return new LoadingComponentImpl(this, loadingModule);
    }

    @Override
    public MapComponent plusMapComponent(MapModule mapModule) {
        return new MapComponentImpl(this, mapModule);
    }

    @Override
    public OrderCompleteComponent plusOrderCompleteComponent() {
        return new OrderCompleteComponentImpl(this);
    }

    @Override
    public OrderDetailsComponent plusOrderDetailsComponent(String orderId) {
        // Each call binds a new child to the given ride id, and that child's presenter is cached
        // only inside that child.
        return new OrderDetailsComponentImpl(this, orderId);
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

    @Override
    public RegistrationComponent plusRegistrationComponent(RegistrationModule registrationModule) {
        return new RegistrationComponentImpl(this, registrationModule);
    }

    @Override
    public RateSelectPresenter getRateSelectPresenter() {
        return rateSelectPresenterProvider.get();
    }
}
