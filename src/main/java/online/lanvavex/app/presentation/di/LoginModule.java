/*
 * Creates the password sign-in presenter from six dependencies the caller supplies: settings,
 * branding, the login use case and interactor, the Bluetooth controller and analytics. Nothing is
 * built or cached here, so each call returns a new presenter that lives as long as the calling
 * component keeps it.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.LoginUseCase;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;

class LoginModule {
    PasswordLoginPresenter provideLoginPresenter(UserSettingsRepository userSettingsRepository, BrandingDataRepository brandingDataRepository,
                                                 LoginUseCase loginUseCase, LoginInteractor interactor, CarBluetoothController controller,
                                                 AnalyticAggregator aggregator) {
        return new PasswordLoginPresenter(userSettingsRepository, brandingDataRepository, loginUseCase, interactor, controller, aggregator);
    }
}
