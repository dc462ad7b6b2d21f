package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;
import online.lanvavex.app.presentation.presenter.RateAppPresenter;

/**
 * The ride summary's objects, under the session of the user who rode; the rate-app prompt it opens
 * shares them.
 */
public interface OrderCompleteComponent {
    OrderCompletePresenter getOrderCompletePresenter();

    RateAppPresenter getRateAppPresenter();
}
