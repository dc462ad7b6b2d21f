/*
 * Supplies ChangePasswordInteractor instances built from a ValidateNewPasswordUseCase, a RestApi,
 * a user settings repository and an AnalyticAggregator. The validator is itself obtained through a
 * Provider; nothing here caches it, and a new interactor is created on every get(). Static
 * create() mirrors the constructor, and newChangePasswordInteractor builds an interactor directly
 * from resolved objects.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ChangePasswordInteractor_Factory implements Provider<ChangePasswordInteractor> {
  /**
   * Holds a provider of the password validation use case rather than a validator instance;
   * resolving it is deferred to each get().
   */
  private final Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider;

  private final Provider<RestApi> backendServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public ChangePasswordInteractor_Factory(
      Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Providers are stored as given; a null one only fails when get() dereferences it.
    this.validateNewPasswordUseCaseProvider = validateNewPasswordUseCaseProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public ChangePasswordInteractor get() {
    return provideInstance(validateNewPasswordUseCaseProvider, backendServiceProvider,
        userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static ChangePasswordInteractor provideInstance(
      Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // All four provider.get() calls run left to right before the constructor, so a failing
    // provider stops construction and no partial interactor is produced.
    return new ChangePasswordInteractor(validateNewPasswordUseCaseProvider.get(), backendServiceProvider.get(),
        userSettingsRepositoryProvider.get(), analyticAggregatorProvider.get());
  }

  public static ChangePasswordInteractor_Factory create(
      Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new ChangePasswordInteractor_Factory(validateNewPasswordUseCaseProvider, backendServiceProvider, userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static ChangePasswordInteractor newChangePasswordInteractor(
      ValidateNewPasswordUseCase validateNewPasswordUseCase, RestApi backendService,
      UserSettingsRepository userSettingsRepository, AnalyticAggregator analyticAggregator) {
    // Calls the same constructor as provideInstance, for callers that already hold resolved
    // dependencies.
    return new ChangePasswordInteractor(validateNewPasswordUseCase, backendService, userSettingsRepository, analyticAggregator);
  }
}
