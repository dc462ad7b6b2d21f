/*
 * Builds VoucherPresenter instances from an ActivateVoucherUseCase provider. get() resolves the
 * use case through provideInstance on each call, while newVoucherPresenter takes one that is
 * already resolved.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase;

public final class VoucherPresenter_Factory
    implements Provider<VoucherPresenter> {
  private final Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider;

  public VoucherPresenter_Factory(
      Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider) {
    this.activateVoucherUseCaseProvider = activateVoucherUseCaseProvider;
  }

  /**
   * Returns a new presenter every time; whether the use case inside it is shared depends on what
   * its provider returns.
   */
  @Override
  public VoucherPresenter get() {
    return provideInstance(activateVoucherUseCaseProvider);
  }

  public static VoucherPresenter provideInstance(
      Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider) {
    return new VoucherPresenter(activateVoucherUseCaseProvider.get());
  }

  public static VoucherPresenter_Factory create(
      Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider) {
    return new VoucherPresenter_Factory(activateVoucherUseCaseProvider);
  }

  public static VoucherPresenter newVoucherPresenter(
      ActivateVoucherUseCase activateVoucherUseCase) {
    return new VoucherPresenter(activateVoucherUseCase);
  }
}
