/*
 * The presenter sends the user's data, possibly null, and the last value sent is replayed to a
 * returning view.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.UserData

/**
 * The user's profile: name and e-mail.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ProfileView : MvpView {
    fun showProfileData(data: UserData?)
}
