/*
 * Builds RateAppPresenter instances from a RateAppInteractor provider, resolving it through
 * provideInstance on every get(). newRateAppPresenter skips the provider when the interactor is
 * already in hand.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.domain.interactor.RateAppInteractor;

public final class RateAppPresenter_Factory
    implements Provider<RateAppPresenter> {
  private final Provider<RateAppInteractor> rateAppInteractorProvider;

  /**
   * The provider is stored without a null check; a null one fails only when get() is called.
   */
  public RateAppPresenter_Factory(Provider<RateAppInteractor> rateAppInteractorProvider) {
    this.rateAppInteractorProvider = rateAppInteractorProvider;
  }

  @Override
  public RateAppPresenter get() {
    return provideInstance(rateAppInteractorProvider);
  }

  public static RateAppPresenter provideInstance(
      Provider<RateAppInteractor> rateAppInteractorProvider) {
    return new RateAppPresenter(rateAppInteractorProvider.get());
  }

  public static RateAppPresenter_Factory create(
      Provider<RateAppInteractor> rateAppInteractorProvider) {
    return new RateAppPresenter_Factory(rateAppInteractorProvider);
  }

  public static RateAppPresenter newRateAppPresenter(RateAppInteractor rateAppInteractor) {
    return new RateAppPresenter(rateAppInteractor);
  }
}
