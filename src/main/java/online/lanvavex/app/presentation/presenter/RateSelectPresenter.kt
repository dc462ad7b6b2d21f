/*
 * Loads the rates for the car in the session's current order and keeps rate choice disabled until
 * the view reports the act signed. It buys the chosen pack through the REST API, sending the
 * device's location. Network calls run on the io scheduler and their results are handled on the
 * main thread. Every subscription goes into one CompositeDisposable, which is disposed when the
 * presenter is destroyed.
 */
package online.lanvavex.app.presentation.presenter

import android.content.Context
import android.util.Log

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.data.LocationService
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.presentation.di.Injector

/**
 * The rates of the user's rented car; a rate pack is bought for it here when the host asks.
 */
@InjectViewState
class RateSelectPresenter(
    private val restApi: RestApi,
    private val brandingDataRepository: BrandingDataRepository,
    private val locationService: LocationService,
    private val context: Context
) : MvpPresenter<RateSelectView>() {
    private val compositeDisposable = CompositeDisposable()

    /**
     * Read from the session on each use, so a newer order is picked up; with no order or no car,
     * the id falls back to an empty string.
     */
    private val carId: String
        get() = Injector.getInstance().provideSessionComponent().sessionRepository.userData?.order?.car?.id ?: ""

    override fun onFirstViewAttach() {
        // Selection starts disabled; only onActSignChange turns it on.
        viewState.enableRatesSelection(false)
        // A thrown error and a backend refusal end in the same loading-error call; a thrown error
        // is also logged.
        restApi.getRatesByCar(carId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { result ->
                when (result) {
                    is Result.Success -> viewState.showRates(result.response)
                    is Result.Error -> viewState.onRatesLoadingError()
                }
            }, onError = {
                Log.e("lanvavex", "RateSelectPresenter", it)
                viewState.onRatesLoadingError()
            })
            .addTo(compositeDisposable)
    }

    fun getBranding(): BrandingInfo? = brandingDataRepository.cachedBrandingInfo

    fun onActSignChange(signed: Boolean) = viewState.enableRatesSelection(signed)

    fun buyTicket(ratePackId: String?) {
        // defer reads the location when the call is subscribed, on the io thread, not when
        // buyTicket is called.
        Single.defer { restApi.buyTicket(carId, ratePackId, locationService.location) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { result ->
                when (result) {
                    is Result.Success -> {
                        viewState.showBuyTicketMessage(context.getString(R.string.rate_pack_bought))
                        // The confirmation message comes first, then the view's buyTicket; a
                        // thrown error is only logged and gives the view no message.
                        viewState.buyTicket()
                    }
                    is Result.Error -> viewState.showBuyTicketMessage(result.message)
                }
            }, onError = { Log.e("lanvavex", "RateSelectPresenter", it) })
            .addTo(compositeDisposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
