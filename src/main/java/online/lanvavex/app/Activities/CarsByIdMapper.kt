/*
 * Pairs a fixed car id with each incoming car list, giving the pair shape that CarSelectionHandler
 * takes.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.DataModels.CarData

internal class CarsByIdMapper(private val carId: String) : Function1<List<CarData>, Pair<String, List<CarData>>> {
    override fun invoke(it: List<CarData>): Pair<String, List<CarData>> {
        return (carId to it)
    }
}
