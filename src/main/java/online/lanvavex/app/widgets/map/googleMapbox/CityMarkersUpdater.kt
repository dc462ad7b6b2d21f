/*
 * Redraws the city label markers whenever a new city list, location and current city id arrive.
 * Each city's name is drawn by one of three shared text views into a bitmap used as its marker
 * icon. The marker-to-city map kept in mapView.cityMarkers is what MarkerClickHandler reads to
 * find the city behind a tap.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.view.View

import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.utils.NullableWrapper

class CityMarkersUpdater(private val mapView: GoogleMapView, private val defaultCity: String) :
    (Triple<List<MapPresenterKt.City>, NullableWrapper<Location>, String>) -> Unit {

    /**
     * A size of 0 with UNSPECIFIED lets the text view take whatever size its text needs.
     */
    private fun unspecifiedMeasureSpec(): Int {
        return View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
    }

    override fun invoke(cityData: Triple<List<MapPresenterKt.City>, NullableWrapper<Location>, String>) {
        val (cities, locationWrapper, currentCityId) = cityData
        // Old markers come off the map first, so an empty list leaves no city labels shown.
        mapView.cityMarkers.keys.forEach { it.remove() }

        if (cities.isEmpty()) {
            return
        }

        val currentCity = getCurrentCity(defaultCity, cities, locationWrapper, currentCityId)

        mapView.cityMarkers = cities.map { city ->
            val textView =
                if (city.debug) mapView.cityDebug else if (city == currentCity) mapView.cityCurrent else mapView.cityOther
            textView.text = city.name
            // Measuring and layout must follow setting the text, or the bitmap takes the previous
            // name's size; a zero size would make createBitmap throw.
            textView.measure(unspecifiedMeasureSpec(), unspecifiedMeasureSpec())
            textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
            val bitmap = Bitmap.createBitmap(
                textView.measuredWidth,
                textView.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            textView.draw(canvas)
            val marker = mapView.map.addMarker(
                mapView.mapFactory.newMarkerOptions(
                    mapView.mapFactory.fromBitmap(bitmap),
                    mapView.mapFactory.newLatLng(city.latLng.latitude, city.latLng.longitude)
                )
            )
            marker to city
        }.toMap()
    }
}
