package online.lanvavex.app.Activities

import online.lanvavex.app.widgets.DialogAndroidAlert

/**
 * The loading screen's "could not load data" dialog: OK loads again, Cancel closes the app.
 */
class RetryDialogListener(private val activity: LoadingActivity) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        activity.loadingPresenter.onProcessLoadingWithRegionSelection()
    }

    override fun onCancel() {
        activity.finish()
    }
}
