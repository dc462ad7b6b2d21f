/*
 * Moxy view for the region list. Its strategy keeps only the latest initListRegion call and
 * replays it to a reattached view.
 */
package online.lanvavex.app.location

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

interface LocationFragmentView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initListRegion(reload: Boolean)
}
