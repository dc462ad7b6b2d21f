/*
 * Builds and caches the map-marker bitmaps for cars and fuel stations, keyed by a text signature
 * that captures each attribute affecting a car marker's look. getMarkerBitmap first calls
 * getSignature, and only when the LruCache has no entry for that key does it render a bitmap under
 * cacheLocker. For technician users it paints three concentric circles; for other users it picks a
 * drawable, or a server marker type mask, then scales, rotates and optionally badges it.
 * Drawable-based and server-based markers go through the two getScaledBitmap overloads, which
 * shrink by dividing dimensions by a factor and rotate with a Matrix. Settings come from boolean
 * and integer resources reached through Injector, while the session and config repositories decide
 * user role, rented orders and fuel bands.
 */
package online.lanvavex.app

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.LruCache
import androidx.core.content.ContextCompat
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.OrderData
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.di.Injector

object MarkerGenerator {
    /**
     * Cache budget in KiB: one eighth of the maximum heap, since maxMemory is in bytes and is
     * divided by 1024 and then by 8. With a 256 MiB heap that is 268435456 / 1024 / 8 = 32768 KiB,
     * matching the KiB units used by sizeOf.
     */
    private val cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 8)
    /**
     * Resolved on first use from the injector, so the injector must be ready before any member
     * that reads resources runs.
     */
    private val resources: Resources by lazy { Injector.getInstance().resources }
    /**
     * Divisor applied to the caller's scaleFactor for ordinary-user markers: with overrideScale
     * set, a factor of 5 becomes 5 / 2.5 = 2, which halves each side of the drawable rather than
     * shrinking it to a fifth.
     */
    private val scale: Float by lazy { if (resources.getBoolean(R.bool.overrideScale)) 2.5f else 1.0f }
    /**
     * Single lock shared by every cache fill, so two threads that miss at the same time build
     * their entries one after another; lookups themselves take no lock.
     */
    private val cacheLocker = Object()
    /**
     * When true, discounted cars get dedicated discount drawables or discount type masks; when
     * false, the plain marker is used and a badge is painted on top by drawDiscount.
     */
    private val separateDiscountDrawables: Boolean by lazy { resources.getBoolean(R.bool.separateDiscountMarkers) }
    /**
     * Unlike the lazy fields this is read when the object is first initialised, which forces the
     * lazy resources, and so the injector, at that moment. Zoom values strictly above it count as
     * large markers; a zoom equal to it stays small.
     */
    private val largeMarkersThreshold = resources.getInteger(R.integer.large_markers_threshold)

    enum class CarState { NORMAL, SELECTED, RENTED }


    /**
     * Returns the cache key for a car marker; any change in the inputs that alters the drawn
     * bitmap must also alter this string, or a stale bitmap is returned. Technicians are detected
     * by a case-insensitive "technician" substring in the session access level, and with no
     * session data the user path is taken. The technician key ignores mapZoom, and neither path
     * includes the caller's scale factor, so the first bitmap rendered for a key is reused at
     * every scale.
     */
    fun getSignature(
        car: CarData,
        selected: Boolean,
        rentedOrder: OrderData?,
        mapZoom: Double?
    ): String {
        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData
        val isTechnician =
            userData?.accessLevel?.lowercase()?.contains("technician") == true

        if (isTechnician) {

            // Suffixes are appended in the same priority as the colours chosen in getMarkerBitmap,
            // so two cars share a key only when all three circles match.
            var signature = car.modelImageId + "_technician"

            // isOnline and isActive are compared to false explicitly, so a null value is treated
            // like true and adds no suffix; offline takes precedence and hides inactive.
            if (car.isOnline == false) {
                signature += "_offline"
            } else {
                if (car.isActive == false) {
                    signature += "_inactive"
                }
            }

            // An order whose stage is none of the four listed adds nothing, giving the same key as
            // a car with no order.
            if (car.order != null) {

                if (car.order?.orderStage == OrderState.Book) {
                    signature += "_book"
                } else if (car.order?.orderStage == OrderState.Inspect) {
                    signature += "_inspect"
                } else if (car.order?.orderStage == OrderState.Drive) {
                    signature += "_drive"
                } else if (car.order?.orderStage == OrderState.Park) {
                    signature += "_park"
                }

            }

            val configRepo = Injector.getInstance().provideConfigComponent().configRepository

            //fuel bar
            if ((car.fuelLevel ?: 0) < configRepo.technicianFuleLevelLow) {
                signature += "_fuel_0-25"
            } else if ((car.fuelLevel
                    ?: 0) >= configRepo.technicianFuleLevelLow && (car.fuelLevel
                    ?: 0) < configRepo.technicianFuleLevelMedium
            ) {
                signature += "_fuel_25-50"
            } else if ((car.fuelLevel
                    ?: 0) >= configRepo.technicianFuleLevelMedium && (car.fuelLevel
                    ?: 0) < configRepo.technicianFuleLevelHigh
            ) {
                signature += "_fuel_50-75"
            } else if ((car.fuelLevel ?: 0) >= configRepo.technicianFuleLevelHigh) {
                signature += "_fuel_75-100"
            }


            // Selected and rented-by-me come last, so an online, active car with no order, fuel
            // below the low threshold, selected and rented by this user yields
            // "<model>_technician_fuel_0-25_selected_rentedbyme".
            if (selected)
                signature += "_selected"

            if (rentedOrder != null)
                signature += "_rentedbyme"


            return signature

        }
        // user
        else {
            // Large requires the two_sizes_of_markers flag, a known zoom and that zoom strictly
            // above largeMarkersThreshold; a null zoom always gives the small key.
            val large = resources.getBoolean(R.bool.two_sizes_of_markers)
                    && mapZoom != null
                    && mapZoom > largeMarkersThreshold
            // The rotation angle is appended with no underscore, straight after the previous part.
            // With rotation and auto-scaling enabled, rotation_step_degrees 15 and azimuth 37, 37
            // / 15 = 2.47 rounds to 2, giving 30; so model m1, transmission AUTO, selected, large
            // and zoom 16.7 produce "m1_AUTO_selected_large30_zoom16". The zoom part is truncated
            // with toInt, so zooms 16.0 and 16.9 share a key.
            return "${car.modelImageId}_${car.transmissionType}" +
                    "${if (selected) "_selected" else ""}" +
                    "${if (car.hasDiscount) "_discount" else ""}" +
                    "${if (rentedOrder != null) "_rented" else ""}" +
                    "${if (large) "_large" else ""}" +
                    "${if (resources.getBoolean(R.bool.rotate_large_markers)
                        && mapZoom != null
                        && mapZoom > largeMarkersThreshold
                    ) {
                        (resources.getInteger(R.integer.rotation_step_degrees) * Math.round(
                            car.azimuth.toFloat() / resources.getInteger(R.integer.rotation_step_degrees)
                        )).toString()
                    } else {
                        ""
                    }
                    }${
                        if (mapZoom != null && resources.getBoolean(R.bool.auto_scale_large_markers)
                            && large
                        )
                            "_zoom" + mapZoom.toInt().toString()
                        else
                            ""
                    }"
        }
    }

    /**
     * The cache holds every marker variant, keyed by getSignature, plus the "FuelStation" and
     * "discount_bitmap" entries, so the signature strings must never equal those two names. Each
     * entry counts its size in KiB against cacheSize.
     */
    private val bitmaps = object : LruCache<String, Bitmap>(cacheSize.toInt()) {
        // Integer division rounds down, so a bitmap under 1 KiB is counted as 0 against the
        // budget.
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }


    /**
     * Returns the cached marker for the car, rendering and caching it on a miss. The car counts as
     * rented when any order in the session user's list refers to a car with the same id; that
     * order feeds both the key and the drawing. The miss check is outside the lock, so concurrent
     * callers may each render the same key and the later put replaces the earlier entry.
     */
    fun getMarkerBitmap(
        context: Context,
        car: CarData,
        scaleFactor: Float,
        selected: Boolean,
        mapZoom: Double?
    ): Bitmap {

        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData

        var rentedOrder = userData?.orders?.firstOrNull { it.car?.id == car.id }


        var signature = getSignature(car, selected, rentedOrder, mapZoom)
        if (bitmaps.get(signature) == null) {
            synchronized(cacheLocker) {

                // Canvas size for the technician circles; the user path replaces this bitmap with
                // the scaled drawable.
                var scaledMarker = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)

                // Same large rule as in getSignature, recomputed here so both agree on the marker
                // size.
                val large =
                    resources.getBoolean(R.bool.two_sizes_of_markers) && mapZoom != null && mapZoom > largeMarkersThreshold

                val isTechnician =
                    userData?.accessLevel?.lowercase()?.contains("technician") == true

                if (isTechnician) {

                    // The three circles share centre (25, 25): the outer one, radius 25, carries
                    // the selection or rented colour, the middle one, radius 22.5, the connection,
                    // activity or order-stage colour, and the inner one, radius 12.5, the fuel
                    // band, leaving a 2.5 px outer ring and a 10 px middle ring visible.
                    val canvas = Canvas(scaledMarker)

                    // The single Paint's colour is changed between draws, so each drawCircle uses
                    // whatever colour was set last; if no branch sets a new colour, the circle
                    // repeats the previous one.
                    val paint = Paint().apply {
                        //outer circle
                        if (selected) {
                            this.color =
                                ContextCompat.getColor(context, R.color.technicianMarkerSelected)
                        } else {
                            if (rentedOrder != null)
                                this.color = ContextCompat.getColor(context, R.color.red)
                            else
                                this.color =
                                    ContextCompat.getColor(
                                        context,
                                        R.color.technicianMarkerNotSelected
                                    )
                        }

                        //draw circle with previoud color
                        canvas.drawCircle(25f, 25f, 25f, this)

                        // Priority matches the signature: offline first, then inactive, then order
                        // stage, and only an active online car without an order gets the active
                        // colour. A stage outside the four listed leaves the middle circle in the
                        // outer ring's colour.
                        if (car.isOnline == false) {
                            this.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerOffline
                            )
                        } else {
                            if (car.isActive == false) {
                                this.color = ContextCompat.getColor(
                                    context,
                                    R.color.technicianMarkerOnlineInactive
                                )
                            } else {


                                if (car.order != null) {

                                    if (car.order?.orderStage == OrderState.Book) {
                                        this.color = ContextCompat.getColor(
                                            context,
                                            R.color.technicianMarkerBook
                                        )
                                    } else if (car.order?.orderStage == OrderState.Inspect) {
                                        this.color = ContextCompat.getColor(
                                            context,
                                            R.color.technicianMarkerInspect
                                        )
                                    } else if (car.order?.orderStage == OrderState.Drive) {
                                        this.color = ContextCompat.getColor(
                                            context,
                                            R.color.technicianMarkerDrive
                                        )
                                    } else if (car.order?.orderStage == OrderState.Park) {
                                        this.color = ContextCompat.getColor(
                                            context,
                                            R.color.technicianMarkerPark
                                        )
                                    }

                                } else {
                                    this.color = ContextCompat.getColor(
                                        context,
                                        R.color.technicianMarkerOnlineActive
                                    )
                                }


                            }
                        }

                        //draw circle with previoud color
                        canvas.drawCircle(25f, 25f, 22.5f, this)

                        val configRepo =
                            Injector.getInstance().provideConfigComponent().configRepository

                        //fuel bar
                        if ((car.fuelLevel ?: 0) < configRepo.technicianFuleLevelLow) {
                            this.color =
                                ContextCompat.getColor(context, R.color.technicianMarkerFuel0)
                        } else if ((car.fuelLevel
                                ?: 0) >= configRepo.technicianFuleLevelLow && (car.fuelLevel
                                ?: 0) < configRepo.technicianFuleLevelMedium
                        ) {
                            this.color =
                                ContextCompat.getColor(context, R.color.technicianMarkerFuel25)
                        } else if ((car.fuelLevel
                                ?: 0) >= configRepo.technicianFuleLevelMedium && (car.fuelLevel
                                ?: 0) < configRepo.technicianFuleLevelHigh
                        ) {
                            this.color =
                                ContextCompat.getColor(context, R.color.technicianMarkerFuel50)
                        } else if ((car.fuelLevel ?: 0) >= configRepo.technicianFuleLevelHigh
                        ) {
                            this.color =
                                ContextCompat.getColor(context, R.color.technicianMarkerFuel75)
                        }

                        //draw circle with previoud color
                        canvas.drawCircle(25f, 25f, 12.5f, this)

                    }


                } else {
                    // Holds either a drawable resource id or, when server markers are enabled, a
                    // bitmask built by or-ing one size, one discount and one state value from
                    // CarMarkerManager.TYPE; the same variable goes to GetMarker or to the
                    // resource decoder depending on that flag.
                    var markerResource = 0
                    // Server markers need both the config flag and the disableMarkersFromServer
                    // resource left false.
                    val markersFromServerEnabled =
                        Injector.getInstance().provideConfigComponent().configRepository.userMarkersFromServer && !resources.getBoolean(
                            R.bool.disableMarkersFromServer
                        )
                    // Sixteen leaves cover every combination of discount, selected, rented and
                    // large; discount picks the discount variants only when separate discount
                    // drawables are configured, otherwise the non-discount branch is used and the
                    // badge is added later.
                    if (separateDiscountDrawables && car.hasDiscount) {
                        if (selected) {
                            if (rentedOrder != null) {
                                // selected && rented && discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_selected_discount_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED_AND_SELECTED.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_selected_discount
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED_AND_SELECTED.value)
                                    }
                                }
                            } else {
                                // selected && !rented && discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_selected_discount_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.SELECTED.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_selected_discount
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.SELECTED.value)
                                    }

                                }
                            }
                        } else {
                            if (rentedOrder != null) {
                                // !selected && rented && discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_discount_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_discount
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED.value)
                                    }
                                }
                            } else {
                                // !selected && !rented && discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_normal_discount_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.REGULAR.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_normal_discount
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.DISCOUNT.value
                                                or CarMarkerManager.TYPE.REGULAR.value)
                                    }
                                }
                            }
                        }
                    } else {
                        if (selected) {
                            if (rentedOrder != null) {
                                // selected && rented && !discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_selected_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED_AND_SELECTED.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_selected
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED_AND_SELECTED.value)
                                    }
                                }
                            } else {
                                // selected && !rented && !discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_selected_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.SELECTED.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_selected
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.SELECTED.value)
                                    }
                                }
                            }
                        } else {
                            if (rentedOrder != null) {
                                // !selected && rented && !discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED.value)
                                    }
                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_rented
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.RENTED.value)
                                    }
                                }
                            } else {
                                // !selected && !rented && !discount && large/small
                                if (large) {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_normal_large
                                    } else {
                                        (CarMarkerManager.TYPE.LARGE.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.REGULAR.value)
                                    }

                                } else {
                                    markerResource = if (!markersFromServerEnabled) {
                                        R.drawable.marker_normal
                                    } else {
                                        (CarMarkerManager.TYPE.SMALL.value
                                                or CarMarkerManager.TYPE.NO_DISCOUNT.value
                                                or CarMarkerManager.TYPE.REGULAR.value)
                                    }
                                }
                            }
                        }
                    }

                    // Rotation rounds the azimuth to the nearest step, as in getSignature: step 15
                    // and azimuth 352 give 352 / 15 = 23.47, rounded to 23, so 345 degrees. Small
                    // markers and disabled rotation keep angle 0.
                    var angle = 0f
                    if (large && resources.getBoolean(R.bool.rotate_large_markers)) {
                        angle = (resources.getInteger(R.integer.rotation_step_degrees)
                                * Math.round(
                            car.azimuth.toFloat() / resources.getInteger(R.integer.rotation_step_degrees)
                        )).toFloat()
                    }

                    // getScaledBitmap divides by this factor, so a larger value gives a smaller
                    // marker.
                    var zoomedScaleFactor = scaleFactor / scale
                    // The zoom is clamped to the auto_scale_min_zoom to auto_scale_max_zoom range,
                    // and the factor becomes factor * auto_scale_speed / zoom, so zooming in
                    // shrinks the divisor and enlarges the marker. With factor 2, speed 30 and a
                    // zoom of 18 clamped to a max of 15, the result is 2 * 30 / 15 = 4, turning a
                    // 100 px drawable into 25 px.
                    if (resources.getBoolean(R.bool.auto_scale_large_markers)
                        && large && mapZoom != null
                    ) {
                        var usedMapZoom = mapZoom.toFloat()
                        if (usedMapZoom > resources.getInteger(R.integer.auto_scale_max_zoom)) {
                            usedMapZoom =
                                resources.getInteger(R.integer.auto_scale_max_zoom).toFloat()
                        }
                        if (usedMapZoom < resources.getInteger(R.integer.auto_scale_min_zoom)) {
                            usedMapZoom =
                                resources.getInteger(R.integer.auto_scale_min_zoom).toFloat()
                        }
                        zoomedScaleFactor =
                            zoomedScaleFactor * resources.getInteger(R.integer.auto_scale_speed)
                                .toFloat() / usedMapZoom
                    }

                    // Kept so the discount step can tell the manager's bitmap apart from one
                    // created here and avoid recycling it.
                    var serverMarker: Bitmap? = null
                    scaledMarker = if (markersFromServerEnabled) {
                        val res = CarMarkerManager.getInstance().GetMarker(car, markerResource).also { serverMarker = it }
                        // A missing server marker falls back to the round2_bad drawable, scaled
                        // and rotated like a normal marker, so a bitmap is still cached under the
                        // key.
                        if (res == null) {
                            getScaledBitmap(
                                context,
                                R.drawable.round2_bad,
                                zoomedScaleFactor,
                                angle
                            )
                        } else {
                            getScaledBitmap(context, res, zoomedScaleFactor, angle)
                        }

                    } else {
                        getScaledBitmap(context, markerResource, zoomedScaleFactor, angle)
                    }

                    // Canvas needs a mutable bitmap, so a mutable copy is made before the badge is
                    // drawn. The source is recycled only when copy returned a different instance
                    // and the source is not the server's own marker, which the manager keeps.
                    if (!separateDiscountDrawables && car.hasDiscount) {
                        val newScaledMarker = scaledMarker
                            .copy(Bitmap.Config.ARGB_8888, true)
                            .also { if (it != scaledMarker && scaledMarker != serverMarker) scaledMarker.recycle() }
                        // drawDiscount may fill the cache under cacheLocker while this thread
                        // already holds that lock; JVM monitors are reentrant, so the nested
                        // synchronized block does not block.
                        drawDiscount(context, Canvas(newScaledMarker), angle)
                        scaledMarker = newScaledMarker
                    }
                }

                // Stored under the signature computed before the lock; on the technician path this
                // is the 50 by 50 circle bitmap, not scaled by scaleFactor.
                bitmaps.put(signature, scaledMarker)
            }
        }
        return bitmaps.get(signature)
    }

    /**
     * Returns the fuel-station icon, decoded from ic_fuel and shrunk by 3 times scaleFactor, so
     * scaleFactor 2 divides each side by 6. The key is fixed, so the factor from the call that
     * fills the entry is kept until the entry is evicted.
     */
    fun getMarkerFuelStationBitmap(context: Context, scaleFactor: Int): Bitmap {
        if (bitmaps.get("FuelStation") == null) {
            synchronized(cacheLocker) {
                bitmaps.put(
                    "FuelStation",
                    getScaledBitmap(context, R.drawable.ic_fuel, 3f * scaleFactor, 0f)
                )
            }
        }
        return bitmaps.get("FuelStation")
    }

    /**
     * Decodes the drawable, shrinks each side by division and truncation, then rotates; a 120 by
     * 80 drawable with factor 4 becomes 30 by 20 before rotation. An angle that is not a multiple
     * of 90 makes the result larger than that, as createBitmap sizes its output to the rotated
     * bounds. Intermediates created here are recycled once a newer bitmap replaces them, and the
     * context must be non-null, as it is dereferenced with !!.
     */
    private fun getScaledBitmap(
        context: Context?,
        drawableId: Int,
        scaleFactor: Float,
        angle: Float
    ): Bitmap {
        val originalBmp =
            BitmapFactory.decodeResource(context!!.resources, drawableId)
        val newSize = Pair(
            (originalBmp.width / scaleFactor).toInt(),
            (originalBmp.height / scaleFactor).toInt()
        )
        val resizedBmp = Bitmap.createScaledBitmap(
            originalBmp,
            newSize.first,
            newSize.second, true
        )
        // createScaledBitmap may return the source itself when the size is unchanged, so the
        // decoded original is recycled only when a distinct bitmap was made.
        if (resizedBmp != originalBmp)
            originalBmp.recycle()

        val matrix = Matrix()
        matrix.setRotate(angle)
        val rotatedBmp = Bitmap.createBitmap(
            resizedBmp, 0, 0,
            resizedBmp.width, resizedBmp.height,
            matrix, true
        )
        // With angle 0 and an identity matrix createBitmap can return its input itself, hence the
        // identity check before recycling.
        if (rotatedBmp != resizedBmp)
            resizedBmp.recycle()
        return rotatedBmp
    }

    /**
     * Same scaling and rotation as the resource overload, but for a bitmap the caller owns, such
     * as a server marker; the input is never recycled here, so the manager that supplied it keeps
     * a usable bitmap.
     */
    private fun getScaledBitmap(
        context: Context?,
        originalBmp: Bitmap,
        scaleFactor: Float,
        angle: Float
    ): Bitmap {
        val newSize = Pair(
            (originalBmp.width / scaleFactor).toInt(),
            (originalBmp.height / scaleFactor).toInt()
        )
        val resizedBmp = Bitmap.createScaledBitmap(
            originalBmp,
            newSize.first,
            newSize.second, true
        )
        val matrix = Matrix()
        matrix.setRotate(angle)
        val rotatedBmp = Bitmap.createBitmap(
            resizedBmp, 0, 0,
            resizedBmp.width, resizedBmp.height,
            matrix, true
        )
        // Only the intermediate is recycled, and only when rotation produced a new bitmap and the
        // resize did not hand back the caller's input itself.
        return if (rotatedBmp != resizedBmp) {
            if (resizedBmp != originalBmp) resizedBmp.recycle()
            rotatedBmp
        } else {
            resizedBmp
        }
    }

    /**
     * Draws the shared discount badge at the marker's top-left corner with an identity matrix,
     * using its own fixed shrink divisor of 6.7 regardless of the marker's scale factor, and
     * caches it under "discount_bitmap".
     */
    private fun drawDiscount(context: Context, canvas: Canvas, angle: Float) {
        if (bitmaps.get("discount_bitmap") == null) {
            synchronized(cacheLocker) {
                bitmaps.put(
                    "discount_bitmap",
                    getScaledBitmap(
                        context, R.drawable.marker_discount,
                        6.7f,
                        angle
                    )
                )
            }
        }

        // The canvas wraps the mutable copy made in getMarkerBitmap, so the badge is composited
        // into that copy, which is the bitmap that gets cached.
        canvas.drawBitmap(bitmaps.get("discount_bitmap"), Matrix(), null);
    }
}
