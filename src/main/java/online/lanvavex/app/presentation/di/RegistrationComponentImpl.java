/*
 * Builds the sign-up presenter for one session from the session's, the configuration's and the
 * application's providers, and passes the assembled dependencies to RegistrationModule's presenter
 * method. The constructor only wires the use-case providers. The presenter and everything it needs
 * are created on the first getRegistrationPresenter call, and DoubleCheck then keeps that
 * presenter for the life of this component.
 */
package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase_Factory;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateEmailFormatUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidatePhoneFormatUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase_Factory;
import online.lanvavex.app.presentation.presenter.RegistrationPresenter;

/**
 * Wires RegistrationModule and the sign-up use cases' factories; the presenter is built once for
 * this component.
 */
final class RegistrationComponentImpl implements RegistrationComponent {
    private final Provider<RegistrationPresenter> registrationPresenterProvider;

    RegistrationComponentImpl(SessionComponentImpl session, RegistrationModule module) {
        ConfigComponentImpl config = session.configComponent;
        ApplicationComponentImpl app = config.applicationComponent;
        // The session repository provider passed here is the session component's cached one, so
        // this use case works on the same repository instance as the session's other screens.
        Provider<RegisterUserUseCase> registerUserUseCaseProvider = RegisterUserUseCase_Factory.create(
                session.sessionRepositoryProvider, config.backendServiceProvider, app.userSettingsRepositoryProvider);
        // The email and phone format validators come from factories that take no arguments, so
        // they need nothing from the component.
        Provider<UnfinishedRegistrationUseCase> unfinishedRegistrationUseCaseProvider = UnfinishedRegistrationUseCase_Factory.create(
                config.backendServiceProvider, ValidateEmailFormatUseCase_Factory.create(), ValidatePhoneFormatUseCase_Factory.create());
        // Only the attach-card use case is built by the module instead of by a factory. It and the
        // other dependencies are fetched inside the lambda, so each is made only when the
        // presenter is first requested.
        registrationPresenterProvider = DoubleCheck.provider(() -> module.provideRegistrationPresenter(
                app.userSettingsRepositoryProvider.get(), config.brandingDataRepositoryProvider.get(),
                ValidateRegistrationInputUseCase_Factory.create().get(), registerUserUseCaseProvider.get(),
                module.provideAttachBankCardUseCase(config.backendServiceProvider.get()), app.analyticAggregatorProvider.get(),
                unfinishedRegistrationUseCaseProvider.get()));
    }

    @Override
    public RegistrationPresenter getRegistrationPresenter() {
        return registrationPresenterProvider.get();
    }
}
