/*
 * Builds SmsVerificationPresenter instances from providers of an SmsSignInInteractor, a
 * ConfigRepository and a UserSettingsRepository. The constructor and create keep the providers
 * unresolved. get() routes them through provideInstance, which resolves each one and calls the
 * presenter constructor. newSmsVerificationPresenter builds from dependencies already in hand.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;

public final class SmsVerificationPresenter_Factory
    implements Provider<SmsVerificationPresenter> {
  private final Provider<SmsSignInInteractor> smsSignInInteractorProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  /**
   * The providers are stored as given; a null one is only detected, as a NullPointerException, on
   * the first get().
   */
  public SmsVerificationPresenter_Factory(
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.smsSignInInteractorProvider = smsSignInInteractorProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  /**
   * Nothing is cached, so every call returns a separate presenter, while the dependencies it holds
   * may be shared if their providers return the same objects.
   */
  @Override
  public SmsVerificationPresenter get() {
    return provideInstance(
        smsSignInInteractorProvider,
        configRepositoryProvider,
        userSettingsRepositoryProvider);
  }

  public static SmsVerificationPresenter provideInstance(
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Resolution order follows the parameter list: sign-in interactor, config, then user settings;
    // if one provider throws, the later ones are not resolved.
    return new SmsVerificationPresenter(
        smsSignInInteractorProvider.get(),
        configRepositoryProvider.get(),
        userSettingsRepositoryProvider.get());
  }

  public static SmsVerificationPresenter_Factory create(
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new SmsVerificationPresenter_Factory(
        smsSignInInteractorProvider,
        configRepositoryProvider,
        userSettingsRepositoryProvider);
  }

  public static SmsVerificationPresenter newSmsVerificationPresenter(
      SmsSignInInteractor smsSignInInteractor,
      ConfigRepository configRepository,
      UserSettingsRepository userSettingsRepository) {
    return new SmsVerificationPresenter(
        smsSignInInteractor,
        configRepository,
        userSettingsRepository);
  }
}
