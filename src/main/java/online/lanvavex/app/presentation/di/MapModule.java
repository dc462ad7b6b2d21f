/*
 * Constructs the map screen's presenter from eight caller-supplied dependencies, passed in the
 * order the MapPresenter constructor takes them. The module holds no state and caches nothing.
 * Sharing is decided by MapComponentImpl, which wraps this call in DoubleCheck and fills every
 * argument from the session, config and application components.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.presentation.presenter.MapPresenter;

class MapModule {
    MapPresenter provideMapPresenter(SessionRepository sessionRepository, ConfigRepository configRepository,
                                     UserSettingsRepository userSettingsRepository, ZonesRepository zonesRepository,
                                     RestApi restApi, BrandingDataRepository brandingDataRepository,
                                     LocationService locationService, LogoutUseCase logoutUseCase) {
        return new MapPresenter(sessionRepository, configRepository, userSettingsRepository, zonesRepository, restApi,
                brandingDataRepository, locationService, logoutUseCase);
    }
}
