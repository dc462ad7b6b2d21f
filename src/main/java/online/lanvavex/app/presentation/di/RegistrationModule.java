/*
 * Supplies the sign-up presenter and its attach-card use case by calling their constructors
 * directly. RegistrationComponentImpl calls both methods from inside its cached presenter lambda,
 * so in practice each runs once per registration component. The module holds no state, and the
 * caller of plusRegistrationComponent passes in the instance that is used.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase;
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase;
import online.lanvavex.app.presentation.presenter.RegistrationPresenter;

/**
 * The sign-up form's bindings that have no factory.
 */
public class RegistrationModule {
    /**
     * Passes its seven arguments straight to the presenter constructor in the same order; how long
     * the result lives is decided by the caller, not here.
     */
    RegistrationPresenter provideRegistrationPresenter(UserSettingsRepository userSettingsRepository,
                                                       BrandingDataRepository brandingDataRepository,
                                                       ValidateRegistrationInputUseCase validateRegistrationInputUseCase,
                                                       RegisterUserUseCase registerUserUseCase,
                                                       AttachBankCardUseCase attachBankCardUseCase,
                                                       AnalyticAggregator analyticAggregator,
                                                       UnfinishedRegistrationUseCase unfinishedRegistrationUseCase) {
        return new RegistrationPresenter(userSettingsRepository, brandingDataRepository, validateRegistrationInputUseCase,
                registerUserUseCase, attachBankCardUseCase, analyticAggregator, unfinishedRegistrationUseCase);
    }

    /**
     * Each call returns a new use case over the backend service it is given.
     */
    AttachBankCardUseCase provideAttachBankCardUseCase(RestApi backendService) {
        return new AttachBankCardUseCase(backendService);
    }
}
