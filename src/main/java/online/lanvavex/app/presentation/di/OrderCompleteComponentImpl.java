/*
 * Builds the ride summary's presenter and the rate-app presenter from the session's and the
 * configuration's providers. The constructor only wires providers, and nothing is built until a
 * getter is called. After that, the summary presenter is kept by DoubleCheck, while the rate-app
 * presenter comes straight from its factory on every call.
 */
package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.domain.interactor.RateAppInteractor;
import online.lanvavex.app.domain.interactor.RateAppInteractor_Factory;
import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;
import online.lanvavex.app.presentation.presenter.RateAppPresenter;
import online.lanvavex.app.presentation.presenter.RateAppPresenter_Factory;

/**
 * The summary's presenter is built once per component; the rate-app presenter once per prompt.
 */
final class OrderCompleteComponentImpl implements OrderCompleteComponent {
    private final Provider<OrderCompletePresenter> orderCompletePresenterProvider;
    private final Provider<RateAppPresenter> rateAppPresenterProvider;

    OrderCompleteComponentImpl(SessionComponentImpl session) {
        ConfigComponentImpl config = session.configComponent;
        // One interactor provider feeds both presenters, and it reads the application component's
        // user settings repository.
        Provider<RateAppInteractor> rateAppInteractorProvider =
                RateAppInteractor_Factory.create(config.applicationComponent.userSettingsRepositoryProvider);
        // The lambda runs on the first get, so the session repository, the branding data and the
        // interactor are fetched then, not while this component is being constructed.
        orderCompletePresenterProvider = DoubleCheck.provider(() -> new OrderCompletePresenter(
                session.sessionRepositoryProvider.get(), config.brandingDataRepositoryProvider.get(),
                rateAppInteractorProvider.get()));
        rateAppPresenterProvider = RateAppPresenter_Factory.create(rateAppInteractorProvider);
    }

    @Override
    public OrderCompletePresenter getOrderCompletePresenter() {
        return orderCompletePresenterProvider.get();
    }

    @Override
    public RateAppPresenter getRateAppPresenter() {
        return rateAppPresenterProvider.get();
    }
}
