package online.lanvavex.app.presentation.presenter

import android.net.Uri
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.DataModels.RentByQrResponse
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository

/**
 * Reports on the car of the user's order: the damage already reported on it, the problems the user
 * finds while inspecting it (they go with the car when it is given back or when the rent starts),
 * and photos and problems reported later. Replies arrive on the main thread.
 */
class CarReportPresenter(private val restApi: RestApi, private val sessionRepository: SessionRepository) {
    private var carCondition = CarCondition()
    private var photos: List<Uri> = emptyList()

    private val carId: String?
        get() = sessionRepository.car()?.id

    fun setCarProblems(carCondition: CarCondition, photos: List<Uri>) {
        this.carCondition = carCondition
        this.photos = photos.toList()
    }

    fun existingDamage(): Single<List<GalleryImage>> = restApi.getCarPhotos(carId)
        .map { (it as? BackendServiceKt.Result.Success)?.response?.images.orEmpty() }
        .observeOn(AndroidSchedulers.mainThread())

    fun startInspection() = orderAction(restApi.startInspection(carId))

    fun rejectCar() = orderAction(restApi.rejectCar(carId, carCondition, photos))

    /**
     * The problems found, if any, are reported first.
     */
    fun startRent(): Single<BackendServiceKt.Result<RentByQrResponse>> {
        val report = if (carCondition == CarCondition() && photos.isEmpty()) Single.just(Unit)
        else restApi.sendCarReport(carId, carCondition, photos).map { }
        return orderAction(report.flatMap { restApi.startDrive(carId) })
    }

    fun sendReport(carCondition: CarCondition, photos: List<Uri>): Single<BackendServiceKt.Result<UserData>> =
        restApi.sendCarReport(carId, carCondition, photos.toList()).observeOn(AndroidSchedulers.mainThread())

    fun sendPhotos(photos: List<Uri>) = sendReport(CarCondition(), photos)

    /**
     * The user in an order action's reply is the session's from then on.
     */
    fun orderAction(call: Single<BackendServiceKt.Result<RentByQrResponse>>): Single<BackendServiceKt.Result<RentByQrResponse>> =
        call.doOnSuccess { result ->
            (result as? BackendServiceKt.Result.Success)?.response?.user?.let { sessionRepository.userData = it }
        }.observeOn(AndroidSchedulers.mainThread())
}
