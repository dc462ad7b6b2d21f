/*
 * Supplies UnfinishedRegistrationUseCase instances from a RestApi plus the same email and phone
 * format validators that LoginInteractor takes. Each get() resolves all three providers and builds
 * a new use case.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;

public final class UnfinishedRegistrationUseCase_Factory implements Provider<UnfinishedRegistrationUseCase> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider;

  private final Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider;

  public UnfinishedRegistrationUseCase_Factory(Provider<RestApi> restApiProvider,
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    this.restApiProvider = restApiProvider;
    this.validateEmailFormatUseCaseProvider = validateEmailFormatUseCaseProvider;
    this.validatePhoneFormatUseCaseProvider = validatePhoneFormatUseCaseProvider;
  }

  @Override
  public UnfinishedRegistrationUseCase get() {
    return provideInstance(restApiProvider, validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  public static UnfinishedRegistrationUseCase provideInstance(
      Provider<RestApi> restApiProvider,
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    // The order is RestApi, email validator, phone validator, matching the constructor, and
    // resolution happens on each call rather than when the factory is created.
    return new UnfinishedRegistrationUseCase(restApiProvider.get(), validateEmailFormatUseCaseProvider.get(), validatePhoneFormatUseCaseProvider.get());
  }

  public static UnfinishedRegistrationUseCase_Factory create(Provider<RestApi> restApiProvider,
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    return new UnfinishedRegistrationUseCase_Factory(restApiProvider, validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  /**
   * The two validators are typed as Object and cast, so an argument of any other class throws
   * ClassCastException here while a null one passes the cast. The RestApi argument is typed and
   * needs no cast.
   */
  public static UnfinishedRegistrationUseCase newUnfinishedRegistrationUseCase(RestApi restApi,
      Object validateEmailFormatUseCase,
      Object validatePhoneFormatUseCase) {
    return new UnfinishedRegistrationUseCase(restApi, (ValidateEmailFormatUseCase) validateEmailFormatUseCase,
        (ValidatePhoneFormatUseCase) validatePhoneFormatUseCase);
  }
}
