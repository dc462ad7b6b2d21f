/*
 * Asks the backend once for the order with the id the presenter was built with, and shows a
 * spinner until the answer arrives; the request is held in the presenter's own disposables.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.view.OrderDetailsView
import online.lanvavex.app.utils.toast

/**
 * Loads one past ride from the backend; a refusal shows the backend's message.
 */
@InjectViewState
class OrderDetailsPresenter(private val orderId: String?, private val restApi: RestApi) : MvpPresenter<OrderDetailsView>() {
    private val disposables = CompositeDisposable()

    /**
     * Runs only for the first view attached, so one presenter sends one request.
     */
    override fun onFirstViewAttach() {
        viewState.showLoading()
        restApi.getOrderDetails(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    // The spinner is hidden before either branch runs, so a refusal also clears
                    // it.
                    viewState.hideLoading()
                    when (it) {
                        is Result.Success -> viewState.showOrderDetails(it.response)
                        is Result.Error -> toast(it)
                    }
                }
                .addTo(disposables)
    }

    /**
     * Disposing cuts off an answer still on its way, so nothing reaches the view after the
     * presenter ends.
     */
    override fun onDestroy() {
        disposables.dispose()
    }
}
