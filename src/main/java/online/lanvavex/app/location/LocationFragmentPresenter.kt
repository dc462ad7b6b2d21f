package online.lanvavex.app.location

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.data.repository.UserSettingsRepository

/**
 * The region list: the countries and cities the `locations` config gives (Constants.countries),
 * shown once the dialog is up. The list itself hides debug cities unless beta functions are on.
 */
@InjectViewState
class LocationFragmentPresenter(val userSettingsRepository: UserSettingsRepository) : MvpPresenter<LocationFragmentView>() {
    override fun onFirstViewAttach() {
        viewState.initListRegion(false)
    }
}
