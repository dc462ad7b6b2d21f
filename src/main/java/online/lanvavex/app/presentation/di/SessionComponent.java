package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.presenter.ProfilePresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter;

/**
 * Objects of one user session under one backend configuration.
 */
public interface SessionComponent {
    SessionRepository getSessionRepository();

    ConfigRepository getConfigRepository();

    void inject(LanvavexFirebaseMessagingService service);

    VoucherPresenter getVoucherPresenter();

    ProfilePresenter getProfilePresenter();

    PromoPresenter getPromoPresenter();
}
