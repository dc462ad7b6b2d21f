/*
 * Handles the backend reply to a rent-by-QR request and ignores any result that is not a success.
 * On success it shows the server's message if renting failed, and it enters inspection mode with
 * its timer when the order state is Inspect. It then refreshes the map data.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.DataModels.RentByQrResponse
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.repository.OrderState

internal class RentByQrResultHandler(private val activity: MapActivity, private val kt: MapActivityKt) :
    Function1<BackendServiceKt.Result<RentByQrResponse>, Unit> {
    override fun invoke(result: BackendServiceKt.Result<RentByQrResponse>) {
        if (result is BackendServiceKt.Result.Success) {
            // A null inner response makes the non-null assertion throw.
            if (!result.response.response?.isSuccess!!) {
                activity.showAlert(result.response.response.userMessage)
            }

            //Переход в режим проверки
            if (result.response.response.isSuccess) {
                if (result.response.user?.order?.state == OrderState.Inspect) {
                    kt.mapActivity.initInspectCondition(arrayListOf())
                    kt.startInspectionTimer()
                }
            }
            activity.mapPresenter.refreshData("dslkfj")
        }
    }

}
