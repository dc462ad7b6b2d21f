/*
 * Holds the map screen's two presenters, each built lazily and once per component. Here lambdas
 * call the modules directly: each one pulls the current instances from the session, config and
 * application providers at the moment of its first get(). The two presenters therefore share the
 * same session repository and backend client.
 */
package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.presentation.presenter.CarReportPresenter;
import online.lanvavex.app.presentation.presenter.MapPresenter;

/**
 * Wires MapModule; the presenter is built once per map component.
 */
final class MapComponentImpl implements MapComponent {
    private final Provider<MapPresenter> mapPresenterProvider;
    private final Provider<CarReportPresenter> carReportPresenterProvider;

    MapComponentImpl(SessionComponentImpl session, MapModule module) {
        ConfigComponentImpl config = session.configComponent;
        ApplicationComponentImpl app = config.applicationComponent;
        mapPresenterProvider = DoubleCheck.provider(() -> module.provideMapPresenter(session.sessionRepositoryProvider.get(),
                config.configRepositoryProvider.get(), app.userSettingsRepositoryProvider.get(),
                session.zonesRepositoryProvider.get(), config.backendServiceProvider.get(),
                config.brandingDataRepositoryProvider.get(), app.locationServiceProvider.get(),
                session.getLogoutUseCase()));
        // A new CarReportModule is made inside the lambda, so it exists only for this single
        // build.
        carReportPresenterProvider = DoubleCheck.provider(() -> CarReportModule_ProvideCarProblemsPresenterFactory.provideInstance(
                new CarReportModule(config.backendServiceProvider.get(), session.sessionRepositoryProvider.get())));
    }

    @Override
    public MapPresenter getMapPresenter() {
        return mapPresenterProvider.get();
    }

    @Override
    public CarReportPresenter getCarReportPresenter() {
        return carReportPresenterProvider.get();
    }
}
