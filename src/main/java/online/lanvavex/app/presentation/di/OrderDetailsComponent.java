package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter;

/**
 * One past ride's details screen, built for that ride's id.
 */
public interface OrderDetailsComponent {
    OrderDetailsPresenter getOrderDetailsPresenter();
}
