/*
 * Supplies LoginInteractor instances built from an email format validator and a phone format
 * validator. Both validators are obtained through providers at each get() call. A new interactor
 * is created every time.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

public final class LoginInteractor_Factory implements Provider<LoginInteractor> {
  private final Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider;

  private final Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider;

  public LoginInteractor_Factory(
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    this.validateEmailFormatUseCaseProvider = validateEmailFormatUseCaseProvider;
    this.validatePhoneFormatUseCaseProvider = validatePhoneFormatUseCaseProvider;
  }

  @Override
  public LoginInteractor get() {
    return provideInstance(validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  public static LoginInteractor provideInstance(
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    // The email validator is passed first and the phone validator second, and the providers are
    // queried in that same order.
    return new LoginInteractor(validateEmailFormatUseCaseProvider.get(), validatePhoneFormatUseCaseProvider.get());
  }

  public static LoginInteractor_Factory create(
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    return new LoginInteractor_Factory(validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  /**
   * Takes both validators as Object and casts them. Passing anything that is not a
   * ValidateEmailFormatUseCase or a ValidatePhoneFormatUseCase throws ClassCastException at the
   * call, while a null passes through the casts unchanged.
   */
  public static LoginInteractor newLoginInteractor(
      Object validateEmailFormatUseCase,
      Object validatePhoneFormatUseCase) {
    return new LoginInteractor((ValidateEmailFormatUseCase) validateEmailFormatUseCase,
        (ValidatePhoneFormatUseCase) validatePhoneFormatUseCase);
  }
}
