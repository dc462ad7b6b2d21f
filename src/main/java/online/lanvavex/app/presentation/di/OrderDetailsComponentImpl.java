package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter;

/**
 * The details presenter is built once per component, for the ride it was built for.
 */
final class OrderDetailsComponentImpl implements OrderDetailsComponent {
    private final Provider<OrderDetailsPresenter> orderDetailsPresenterProvider;

    OrderDetailsComponentImpl(SessionComponentImpl session, String orderId) {
        orderDetailsPresenterProvider = DoubleCheck.provider(() ->
                new OrderDetailsPresenter(orderId, session.configComponent.backendServiceProvider.get()));
    }

    @Override
    public OrderDetailsPresenter getOrderDetailsPresenter() {
        return orderDetailsPresenterProvider.get();
    }
}
