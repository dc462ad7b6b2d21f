/*
 * Delegate of the confirmation alert: confirming continues the rent through proceedConfirmedRent,
 * passing true.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.presentation.presenter.MapPresenter
import online.lanvavex.app.widgets.DialogAndroidAlert

/** ConfirmDialogDelegate handles the showConfirmDialog alert; confirming proceeds. */
class ConfirmDialogDelegate(
        private val presenter: MapPresenter,
        private val owner: MapActivityKt,
        private val activity: MapActivity
) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() = proceedConfirmedRent(presenter, owner, activity, true)
    /**
     * Cancelling makes no call, so the rent is not continued.
     */
    override fun onCancel() = Unit
}
