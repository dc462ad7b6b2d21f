/*
 * Builds SmsLoginPresenter instances from providers of a LoginInteractor, an SmsSignInInteractor
 * and a BrandingDataRepository. get() hands the stored providers to provideInstance, which
 * resolves them and calls the presenter constructor. create only wraps the constructor, and
 * newSmsLoginPresenter builds from already-resolved dependencies.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;

public final class SmsLoginPresenter_Factory
    implements Provider<SmsLoginPresenter> {
  private final Provider<LoginInteractor> loginInteractorProvider;

  /**
   * Holds the SmsSignInInteractor provider that becomes the presenter's second constructor
   * argument.
   */
  private final Provider<SmsSignInInteractor> signInInteractorProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  public SmsLoginPresenter_Factory(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<SmsSignInInteractor> signInInteractorProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    this.loginInteractorProvider = loginInteractorProvider;
    this.signInInteractorProvider = signInInteractorProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
  }

  /**
   * Each call resolves all three providers and returns a new presenter.
   */
  @Override
  public SmsLoginPresenter get() {
    return provideInstance(
        loginInteractorProvider,
        signInInteractorProvider,
        brandingDataRepositoryProvider);
  }

  public static SmsLoginPresenter provideInstance(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<SmsSignInInteractor> signInInteractorProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    // Arguments are evaluated left to right, so the login interactor is resolved first and the
    // branding repository last; a provider that throws stops construction at that point.
    return new SmsLoginPresenter(
        loginInteractorProvider.get(),
        signInInteractorProvider.get(),
        brandingDataRepositoryProvider.get());
  }

  public static SmsLoginPresenter_Factory create(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<SmsSignInInteractor> signInInteractorProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    return new SmsLoginPresenter_Factory(
        loginInteractorProvider,
        signInInteractorProvider,
        brandingDataRepositoryProvider);
  }

  public static SmsLoginPresenter newSmsLoginPresenter(
      LoginInteractor loginInteractor,
      SmsSignInInteractor smsSignInInteractor,
      BrandingDataRepository brandingDataRepository) {
    return new SmsLoginPresenter(
        loginInteractor,
        smsSignInInteractor,
        brandingDataRepository);
  }
}
