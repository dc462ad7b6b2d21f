/*
 * Declares the contract of one user session: getters for its repositories, use cases and
 * presenters, an injector for the push messaging service, and plus methods that open child
 * components over the session's objects. Child components take either a module or, for ride
 * details, the ride's id.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.location.LocationFragmentPresenter;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter;
import online.lanvavex.app.presentation.presenter.ProfilePresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter;
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter;
import online.lanvavex.app.presentation.presenter.RateSelectPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter;

/**
 * Objects of one user session under one backend configuration.
 */
public interface SessionComponent {
    SessionRepository getSessionRepository();

    ConfigRepository getConfigRepository();

    /**
     * Fills the service's session repository and push service fields, so it must be called before
     * the service reads them.
     */
    void inject(LanvavexFirebaseMessagingService service);

    LogoutUseCase getLogoutUseCase();

    SmsLoginPresenter getSignInPresenter();

    SmsVerificationPresenter getSmsVerificationPresenter();

    PasswordLoginPresenter getPasswordLoginPresenter();

    /**
     * The region list's presenter (LocationModule).
     */
    LocationFragmentPresenter getLocationFragmentPresenter();

    LoadingComponent plusLoadingComponent(LoadingModule loadingModule);
    MapComponent plusMapComponent(MapModule mapModule);
    OrderCompleteComponent plusOrderCompleteComponent();
    /**
     * The id is captured by the child's presenter, so each ride needs its own child component.
     */
    OrderDetailsComponent plusOrderDetailsComponent(String orderId);
    BankCardsPresenter getBankCardsPresenter();
    VoucherPresenter getVoucherPresenter();

    ProfilePresenter getProfilePresenter();

    PromoPresenter getPromoPresenter();
    RegistrationComponent plusRegistrationComponent(RegistrationModule registrationModule);
    RateSelectPresenter getRateSelectPresenter();
}
