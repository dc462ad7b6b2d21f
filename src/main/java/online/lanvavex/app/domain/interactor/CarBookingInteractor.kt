package online.lanvavex.app.domain.interactor

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import online.lanvavex.app.DataModels.BuyTicketResponse
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.data.LocationService
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository

/**
 * The rent of a car on the backend: booking it (for the user or an organization, per minute or with a
 * rate pack), the order's steps, a rate pack for the order and the ride's end. Each step is sent with
 * the phone's position when known; the user with the order as the backend now has it replaces the
 * session's.
 */
class CarBookingInteractor(
    private val sessionDataRepository: SessionRepository,
    private val backendService: RestApi,
    private val locationService: LocationService,
    private val userSettingsRepository: UserSettingsRepository
) {
    /**
     * An empty or null rate pack books per minute; a null organization books for the user.
     */
    fun bookCar(carId: String, organizationId: String?, ratePackId: String?): Single<Result<CarBookingResponseData>> =
        Single.create<Result<CarBookingResponseData>> { emitter ->
            backendService.bookCar(carId, userSettingsRepository.pushToken ?: "", OS_TYPE, locationService.location,
                organizationId, ratePackId?.takeIf { it.isNotEmpty() },
                object : RestApi.ResponseCallback<CarBookingResponseData> {
                    override fun onSuccess(responseData: CarBookingResponseData) {
                        emitter.onSuccess(Result.Success(responseData))
                    }

                    override fun onDataNotAvailable(code: Int, message: String?) {
                        emitter.onSuccess(Result.Error(code, message))
                    }
                })
        }.subscribeOn(Schedulers.io()).doOnSuccess(::keepUser)

    /**
     * One of the order's steps on the user's car: inspect, drive, park, cancel or beep.
     */
    fun changeOrderState(action: String): Single<Result<CarBookingResponseData>> =
        Single.defer { backendService.changeOrderState(action, orderCarId(), locationService.location) }
            .subscribeOn(Schedulers.io()).doOnSuccess(::keepUser)

    fun buyTicket(ratePackId: String): Single<Result<BuyTicketResponse>> =
        Single.defer { backendService.buyTicket(orderCarId(), ratePackId, locationService.location) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { if (it is Result.Success) sessionDataRepository.refreshUserData() }

    /**
     * Ends the ride; the reply is the ride's report.
     */
    fun finishRent(): Single<Result<RentReport>> =
        Single.defer { backendService.finishOrder(orderCarId(), locationService.location) }
            .subscribeOn(Schedulers.io())
            .map { result ->
                when (result) {
                    is Result.Success -> {
                        keepUser(Result.Success(CarBookingResponseData.gson.fromJson(result.response, CarBookingResponseData::class.java)))
                        Result.Success(RentReport.map(result.response))
                    }
                    is Result.Error -> Result.Error(result.errorCode, result.message)
                }
            }

    private fun orderCarId(): String = sessionDataRepository.userData?.order?.car?.id ?: ""

    private fun keepUser(result: Result<CarBookingResponseData>) {
        if (result is Result.Success) result.response.user?.let(sessionDataRepository::setUserData)
    }

    companion object {
        private const val OS_TYPE = "Android"
    }
}
