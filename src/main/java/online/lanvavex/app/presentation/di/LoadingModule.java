/*
 * Builds a LoadingPresenter from nine collaborators by passing them, in the same order, straight
 * to its constructor. The class and its method are package-private, so they can be reached only
 * from this package, which is where LoadingModule_ProvideLoadingPresenterFactory calls them.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;
import online.lanvavex.app.presentation.presenter.LoadingPresenter;

class LoadingModule {
    /**
     * Returns a new presenter on every call and keeps no reference to it; none of the arguments is
     * checked for null here, so any null goes on to the LoadingPresenter constructor.
     */
    LoadingPresenter provideLoadingPresenter(
        ConfigRepository configRepository,
        UserSettingsRepository userSettingsRepository,
        SessionRepository sessionRepository,
        CheckForAppUpdateUseCase checkForAppUpdateUseCase,
        AnalyticAggregator aggregator,
        CarBluetoothController controller,
        BrandingDataRepository brandingDataRepository,
        SmsSignInInteractor interactor,
        PushService pushService) {

        return new LoadingPresenter(
            configRepository,
            userSettingsRepository,
            sessionRepository,
            checkForAppUpdateUseCase,
            aggregator,
            controller,
            brandingDataRepository,
            interactor,
            pushService);
    }
}
