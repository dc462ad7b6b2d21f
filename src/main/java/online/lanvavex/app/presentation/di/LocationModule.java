/*
 * Builds location-screen presenters from a settings repository supplied by the caller; each call
 * makes a new presenter.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.location.LocationFragmentPresenter;

class LocationModule {
    LocationFragmentPresenter provideLocationFragmentPresenter(UserSettingsRepository userSettingsRepository) {
        return new LocationFragmentPresenter(userSettingsRepository);
    }
}
