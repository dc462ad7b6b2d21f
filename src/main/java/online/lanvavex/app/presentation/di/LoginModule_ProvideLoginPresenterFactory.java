/*
 * Supplies a PasswordLoginPresenter by passing six dependencies (user settings, branding data, a
 * LoginUseCase, a LoginInteractor, the car Bluetooth controller and the analytics aggregator) to
 * LoginModule.provideLoginPresenter. The providers stay unresolved until get() runs; get()
 * forwards them to provideInstance, which resolves each one and hands the values to the proxy
 * method, where the module is called and a null result is rejected. The module method is named
 * provideLoginPresenter although the type it returns is PasswordLoginPresenter, and the names in
 * this class follow the method.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.LoginUseCase;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;

public final class LoginModule_ProvideLoginPresenterFactory implements Provider {
  private final LoginModule module;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<LoginInteractor> loginInteractorProvider;

  private final Provider<CarBluetoothController> carBluetoothControllerProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  /**
   * Stores references only; nothing is resolved or null-checked, so a null provider fails at the
   * first get().
   */
  public LoginModule_ProvideLoginPresenterFactory(LoginModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<BrandingDataRepository> brandingDataRepositoryProvider, Provider<LoginUseCase> loginUseCaseProvider, Provider<LoginInteractor> loginInteractorProvider, Provider<CarBluetoothController> carBluetoothControllerProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.loginInteractorProvider = loginInteractorProvider;
    this.carBluetoothControllerProvider = carBluetoothControllerProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public PasswordLoginPresenter get() {
    return provideInstance(module, userSettingsRepositoryProvider, brandingDataRepositoryProvider, loginUseCaseProvider, loginInteractorProvider, carBluetoothControllerProvider, analyticAggregatorProvider);
  }

  /**
   * Providers are queried left to right, user settings first and analytics last; an exception from
   * one stops the rest, and no presenter is built.
   */
  public static PasswordLoginPresenter provideInstance(LoginModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<BrandingDataRepository> brandingDataRepositoryProvider, Provider<LoginUseCase> loginUseCaseProvider, Provider<LoginInteractor> loginInteractorProvider, Provider<CarBluetoothController> carBluetoothControllerProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return proxyProvideLoginPresenter(module, userSettingsRepositoryProvider.get(), brandingDataRepositoryProvider.get(), loginUseCaseProvider.get(), loginInteractorProvider.get(), carBluetoothControllerProvider.get(), analyticAggregatorProvider.get());
  }

  /**
   * Static equivalent of the constructor with the same parameter order and no extra checks.
   */
  public static LoginModule_ProvideLoginPresenterFactory create(LoginModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<BrandingDataRepository> brandingDataRepositoryProvider, Provider<LoginUseCase> loginUseCaseProvider, Provider<LoginInteractor> loginInteractorProvider, Provider<CarBluetoothController> carBluetoothControllerProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new LoginModule_ProvideLoginPresenterFactory(module, userSettingsRepositoryProvider, brandingDataRepositoryProvider, loginUseCaseProvider, loginInteractorProvider, carBluetoothControllerProvider, analyticAggregatorProvider);
  }

  /**
   * Accepts already-resolved values, so the providers can be bypassed; if
   * LoginModule.provideLoginPresenter returns null, this throws NullPointerException with the
   * message given instead of returning it.
   */
  public static PasswordLoginPresenter proxyProvideLoginPresenter(LoginModule instance, UserSettingsRepository userSettingsRepository, BrandingDataRepository brandingDataRepository, LoginUseCase loginUseCase, LoginInteractor interactor, CarBluetoothController controller, AnalyticAggregator aggregator) {
    return Preconditions.checkNotNull(instance.provideLoginPresenter(userSettingsRepository, brandingDataRepository, loginUseCase, interactor, controller, aggregator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
