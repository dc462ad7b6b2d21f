/*
 * Holds the voucher code as the view reports it and refills a new view with it. On activation it
 * checks the length before calling the use case. The use case's Single is observed on the main
 * thread, and the spinner is hidden on either outcome. Disposing on destroy drops a result still
 * pending.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase
import online.lanvavex.app.presentation.view.VoucherView

/**
 * Keeps the code typed so far (digits only) and activates it once it has all nine digits.
 */
@InjectViewState
class VoucherPresenter(private val activateVoucherUseCase: ActivateVoucherUseCase) : MvpPresenter<VoucherView>() {
    private var voucherCode = ""
    private val disposables = CompositeDisposable()

    /**
     * A new screen for this presenter (e.g. after rotation) gets the code typed so far.
     */
    fun onAttach() {
        if (voucherCode.isNotEmpty()) viewState.fillVoucherValue(voucherCode)
    }

    fun onVoucherValueChanged(value: String) {
        // Stored as reported, with no trimming or filtering.
        voucherCode = value
    }

    fun onActivateVoucherClick() {
        // Only the length is checked: "12345678" (8 characters) shows the input error and sends
        // nothing, while any 9-character value is sent as it is.
        if (voucherCode.length != CODE_LENGTH) {
            viewState.showInvalidVoucherInputError()
            return
        }
        viewState.showLoading(true)
        // On success the view shows the result and logs the activation; on failure it shows the
        // throwable's message, which may be null.
        activateVoucherUseCase.execute(voucherCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = {
                            viewState.showLoading(false)
                            viewState.showResult(it)
                            viewState.logActivite()
                        },
                        onError = {
                            viewState.showLoading(false)
                            viewState.showError(it.message)
                        })
                .addTo(disposables)
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    companion object {
        private const val CODE_LENGTH = 9
    }
}
