/*
 * Shows one vehicle and the actions the user's order on it allows, in one of two layouts chosen by
 * the is_any_time resource flag. The host supplies a RestApi and callbacks, then calls setState.
 * setState stores the CarCardModel and derives the order stage from the session's orders. It then
 * sets up the any-time drive and park controls, fetches the car's rates and hands them to
 * fillPanel. fillPanel asks the CarCardConfig read from behavior.json for the panel matching stage
 * and vehicle type, and shows one block per configured row, each wired to a stored callback.
 * setUserData, the timer methods and the cost setters refresh live figures, while technician
 * buttons send admin commands behind a shared loading dialog.
 */
package online.lanvavex.app.widgets.CarCard

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.AvailableRates
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.NextApp
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.widgets.CarCard.RatesAdapter.PerMinuteRate
import online.lanvavex.app.widgets.CarCard.RatesAdapter.Rate
import online.lanvavex.app.widgets.CarCard.RatesAdapter.RatePack
import online.lanvavex.app.widgets.LicencePlate
import online.lanvavex.app.widgets.LicencePlateBy
import online.lanvavex.app.widgets.LicencePlateCz
import online.lanvavex.app.widgets.LicencePlateEmpty
import online.lanvavex.app.widgets.LicencePlateGe
import online.lanvavex.app.widgets.LicencePlateKz
import online.lanvavex.app.widgets.LicencePlateLv
import online.lanvavex.app.widgets.LicencePlateRus
import online.lanvavex.app.widgets.LicencePlateSimple
import online.lanvavex.app.widgets.LicencePlateUa
import online.lanvavex.app.widgets.LicensePlateScooter
import online.lanvavex.app.widgets.RoundedProgressDialog

import org.json.JSONObject

/**
 * Inflates its whole layout into itself, so every findViewById below searches the inflated card.
 * Many lookups are used without a null check, so the chosen layout has to contain those ids or the
 * call throws.
 */
class CarCardView : LinearLayoutCompat {

    private val TAG = "NEW_CAR_CARD"

    /**
     * Host-supplied actions. Some rows pass the current value of one of these into
     * setFunctionalButton, which captures that value when fillPanel runs. Other listeners read the
     * field when clicked. Replacing a callback after fillPanel therefore only reaches the second
     * kind until the next fill.
     */
    private var onScanQrCodePressed: (() -> Unit)? = null
    private var onTellAboutProblemPressed: (() -> Unit)? = null
    /**
     * Receives the rate id that ratesAdapter reports as chosen, or null while no adapter has been
     * created.
     */
    private var onReservePressed: ((String?) -> Unit)? = null
    private var onGetDirectionPressed: (() -> Unit)? = null
    private var onUnlockPressed: (() -> Unit)? = null
    private var onLockPressed: (() -> Unit)? = null
    private var onLockUnlockPressed: (() -> Unit)? = null
    private var onCancelBookPressed: (() -> Unit)? = null
    private var onFinishPressed: (() -> Unit)? = null
    private var onBeepHornPressed: (() -> Unit)? = null
    private var onRefuelPressed: (() -> Unit)? = null
    private var onActClicked: (() -> Unit)? = null
    /**
     * Handed unchanged to each new RatesAdapter, so it has to be set before the RATES row is
     * filled to take effect.
     */
    private var onTariffInfoClicked: ((String?, String?) -> Unit)? = null
    /**
     * Invoked only in the any-time layout: with 450 after the rates list is shown and with 290
     * after the booking state block is shown.
     */
    private var changePeekHeight: ((Int) -> Unit)? = null
    /**
     * Invoked once at the end of each any-time fillPanel pass, after every row has been applied.
     */
    private var onFinishSetState: (() -> Unit)? = null
    private var onWarmUpClicked: (() -> Unit)? = null
    private var onChangeTariffPressed : (()-> Unit)? = null
    internal var onTariffPressed : ((String?)->Unit)? = null

    /**
     * Overwritten by mapAvailableRatesToRateModel with the BookRate of the last per-minute rate as
     * text; an empty per-minute list leaves the previous value.
     */
    private var bookRate: String? = null

    /**
     * Assigned only by setState. Technician click handlers, setUserData, updateTotalCostPerMinute
     * and updateCurrentRateName read it, and any of them running before setState throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var carCardModel: CarCardModel
    /**
     * While null, setState and updateCurrentRateName load no rates and technician buttons send
     * nothing.
     */
    private var restApi: RestApi? = null
    /**
     * True from the start of a countdown until its onFinish or stopDriveTimer; startCountDownTimer
     * starts nothing while it is set.
     */
    internal var isRunning = false
    private var userData: UserData? = null
    /**
     * Replaced by a new adapter every time the RATES row shows the list.
     */
    private var ratesAdapter: RatesAdapter? = null
    /**
     * When set, setFunctionalButton and the reserve row use this button instead of the
     * functionalButton TwoLineButton, and it only ever receives a title.
     */
    private var functionalSquareButton: Button? = null
    private var brandingInfo: BrandingInfo? = null
    /**
     * Assigned in the constructor before any listener can run, so fillPanel can always query it.
     */
    private var carCardConfig: CarCardConfig
    /**
     * Id generated for the licence plate view currently added to rootCardView; NO_ID until the
     * first BRIEF row adds one.
     */
    private var licensePlateViewId: Int = View.NO_ID
    /**
     * Initialised only in the any-time branch of the constructor. It is read only under the same
     * flag, at the RATES row.
     */
    private lateinit var snapOnScrollListener: SnapOnScrollListener
    /**
     * Source of the user data for free booking seconds; while null, getFreeBookSeconds falls back
     * to branding settings.
     */
    private var sessionRepository : SessionRepository? = null


    //region Constructors
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Chooses and inflates the layout, reads the behaviour config, translates the corporate label,
     * and wires every technician button to an admin call through one shared callback.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // The is_any_time resource decides the layout for the view's whole life. Every later
        // branch on the same flag assumes the ids of the layout picked here.
        val rootView = if(resources.getBoolean(R.bool.is_any_time)){
            val rootView = inflate(context, R.layout.anytime_car_card_new_1, this)
            val recyclerView = this@CarCardView.findViewById<RecyclerView>(R.id.ratesBlock)
            // PagerSnapHelper makes the rates list settle on a single item after a scroll.
            // SnapOnScrollListener wraps it so the snapped position can be reported to the adapter
            // attached at the RATES row.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)
            snapOnScrollListener =  SnapOnScrollListener(snapHelper)
            recyclerView.addOnScrollListener(snapOnScrollListener)
            rootView
        }else{
            inflate(context, R.layout.car_card_new_1, this)
        }

        // AssetManager.open throws when the asset is missing, so without behavior.json the view
        // cannot be constructed.
        carCardConfig = readConfig("behavior.json")

        var corporateTextView = rootView.findViewById<TextView>(R.id.corporateTextView)
        // The safe call tolerates a layout without corporateTextView.
        corporateTextView?.text = TranslationTable.getString(R.string.corporate)

        // Shared by every technician button. Both outcomes hide the loading dialog that the click
        // opened.
        var callback = object :
            RestApi.ResponseCallback<String> {
            override fun onSuccess(responseData: String) {
                showLoadingDialog(false)
                try{
                    val json = JSONObject(responseData)
                    // Expects a userMessage inside a response object. When either key is missing,
                    // opt yields null and the cast throws, and the catch below leaves only the
                    // dialog hidden.
                    val jsonResponse = json.opt("response") as JSONObject
                    val userMessage = jsonResponse.opt("userMessage") as String
                    Toast.makeText(context, userMessage, Toast.LENGTH_LONG).show()
                } catch(ex : Exception) {
                    // The response carries no user message
                }

            }

            // The error code is ignored; only the message is shown.
            override fun onDataNotAvailable(code: Int, message: String?) {
                showLoadingDialog(false)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }

        // Each technician button opens the loading dialog and then sends one admin command for
        // carCardModel.id, read at click time, so it always targets the car from the latest
        // setState.
        rootView.findViewById<ImageButton>(R.id.technicianMakeCarAvailable).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSetCarAvailable(carCardModel.id, true, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianMakeCarUnavailable).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSetCarAvailable(carCardModel.id, false, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianLock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminLock(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianUnlock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminUnlock(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianBlock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminBlock(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianUnblock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminUnblock(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianSwitchToDrive).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSwitchToDrive(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianSwitchToPark).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSwitchToPark(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianFinishOrder).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminFinishOrder(carCardModel.id, callback)
        }
        rootView.findViewById<ImageButton>(R.id.technicianBeep).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminBeep(carCardModel.id, callback)
        }
        // Shown only for scooters; fillPanel sets its visibility for each vehicle.
        rootView.findViewById<ImageButton>(R.id.technicianUnlockBattery).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminUnlockBattery(carCardModel.id, callback)
        }
    }

    /**
     * Created lazily on the first show and reused for every later show and hide.
     */
    private var mLoadingDialog: RoundedProgressDialog? = null
    /**
     * Shows or hides the blocking progress dialog used while admin commands run. A true call is
     * ignored while the dialog is already up, so quick repeated taps do not stack dialogs.
     */
    fun showLoadingDialog(showIt: Boolean) {
        if (showIt) {
            Log.i("vehicleapp", "Show loading")
            if (mLoadingDialog == null) mLoadingDialog = RoundedProgressDialog(context)
            if (!mLoadingDialog!!.isShowing) {
                // With the promo flag the dialog gets the processing text as its title and the
                // invite text as its message. Without it the processing text becomes the message.
                if(resources.getBoolean(R.bool.showPromoWhileProcessingOperation)){
                    mLoadingDialog!!.setTitle(TranslationTable.getString(R.string.processing_request))
                    val promoCodeSpannable: Spannable = SpannableString(TranslationTable.getString(R.string.invite_friend_by_promo))
                    // Both spans cover the full text, making the whole message bold and 1.1 times
                    // the normal size.
                    promoCodeSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, promoCodeSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    promoCodeSpannable.setSpan(RelativeSizeSpan(1.1f), 0, promoCodeSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mLoadingDialog!!.setMessage(promoCodeSpannable)
                } else{
                    mLoadingDialog!!.setMessage(TranslationTable.getString(R.string.processing_request))
                }
                // Not cancelable, so the dialog stays until a callback calls
                // showLoadingDialog(false).
                mLoadingDialog!!.setCancelable(false)
                mLoadingDialog!!.show()
            }
        } else {
            Log.i("vehicleapp", "Hide loading")
            // Hiding when the dialog was never created, or is already hidden, does nothing.
            if (mLoadingDialog != null) {
                if (mLoadingDialog!!.isShowing) {
                    mLoadingDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Reads the entire asset into memory, decodes it with the platform default charset, closes the
     * stream and hands the text to CarCardConfigParser for the parsed config.
     */
    private fun readConfig(fileName: String): CarCardConfig {
        val jsonString = context.assets.open(fileName).let {
            val text = it.readBytes().toString(Charset.defaultCharset())
            it.close()
            text
        }
        return CarCardConfigParser.getInstance(jsonString).config
    }
    //endregion

    fun orderStateToOrderStage(state : OrderState): OrderStage{
        // Maps the four order states that have a panel stage. Any other state becomes NO_ORDER, so
        // it gets the same panel as a car without an order.
        return  when(state) {
            OrderState.Book -> OrderStage.BOOK
            OrderState.Inspect -> OrderStage.INSPECT
            OrderState.Drive -> OrderStage.DRIVE
            OrderState.Park -> OrderStage.PARK
            else -> OrderStage.NO_ORDER
        }
    }

    /**
     * Rebuilds the card body for one car. It derives the stage, resets the main action widgets,
     * and then applies each row of the configured panel in order. It takes rates as already
     * loaded, either from setState's request or as an empty AvailableRates after a failure.
     */
    fun fillPanel(carCardModel: CarCardModel, rates: AvailableRates) {
        // Reads user data from the session repository directly, not from the userData field, so
        // the stage follows the session even before setUserData runs.
        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.getUserData()
        // Picks the first order whose car id matches this card. For example, with orders on cars 7
        // and 9, a card for car 9 takes the second order, and a card for car 5 has no order.
        val orderData = userData?.orders?.filter { it.car?.id == carCardModel.id }?.firstOrNull()
        val orderStage: OrderStage = if(orderData == null) OrderStage.NO_ORDER else orderStateToOrderStage(orderData.state)
        // The battery unlock technician button only applies to scooters.
        findViewById<ImageButton>(R.id.technicianUnlockBattery)?.let {
            it.visibility = if(carCardModel.vehicleType == VehicleType.SCOOTER) View.VISIBLE else View.GONE
        }
        // When the config has no panel for this stage and vehicle type, the whole block is
        // skipped: nothing is hidden, shown or rewired.
        carCardConfig.getPanelForStateAndVehicleType(orderStage,
            vehicleType = carCardModel.vehicleType)?.let { panel ->
            Log.e(TAG, panel.toString())
            // Hide all widgets and show those that are added
            arrayOf(
                R.id.functionalButton,
                R.id.scanQrButton,
                R.id.finishOrCancelButton,
                R.id.currentOrderBlock,
                R.id.ratesBlock,
            ).forEach {
                // Only these five widgets are reset here. Directions, brief, tell-about-problem,
                // rates link and technician blocks keep whatever a previous fill left unless
                // clearView ran first.
                findViewById<View>(it)?.isVisible = false
            }
            // Under the vezuha flag the action widgets are rechained vertically: scan QR, then
            // functional button, then finish or cancel, then current order block.
            if(resources.getBoolean(R.bool.vezuha)){
                val mConstraintLayout = findViewById<ConstraintLayout>(R.id.blockWrapper)
                Log.v(TAG, "ACMECAR: true mConstraintLayout is null?: [${mConstraintLayout == null}]")
                mConstraintLayout?.let {
                    val constraintSet = ConstraintSet()
                    // Cloning first keeps every other constraint of blockWrapper, so applyTo only
                    // changes the three top links set below.
                    constraintSet.clone(it)

                    // 1st widget is connected to the 2nd
                    constraintSet.connect(R.id.functionalButton,
                        ConstraintSet.TOP,
                        R.id.scanQrButton,
                        ConstraintSet.BOTTOM)

                    //2nd widget is connected to the 3rd
                    constraintSet.connect(R.id.finishOrCancelButton,
                        ConstraintSet.TOP,
                        R.id.functionalButton,
                        ConstraintSet.BOTTOM)

                    //3rd widget is connected to the 4th
                    constraintSet.connect(R.id.currentOrderBlock,
                        ConstraintSet.TOP,
                        R.id.finishOrCancelButton,
                        ConstraintSet.BOTTOM)

                    //apply changes
                    constraintSet.applyTo(it)
                }
            }
            // Rows run in config order, so later rows can override earlier ones. For example, the
            // last setFunctionalButton call decides the button text, and TELL_ABOUT_THE_PROBLEM
            // hides a directions block shown by an earlier row.
            panel.rows.forEach { row ->

                when (row.id) {
                    CarCardRow.DIRECTIONS -> {
                        findViewById<TextView>(R.id.textGetDirections)?.text =
                            TranslationTable.getString(R.string.get_directions)
                        // The address from the model is shown at once and replaced when the
                        // asynchronous lookup below completes.
                        findViewById<View>(R.id.directionsBlock).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.directionAddress).text = carCardModel.directionAddress
                        findViewById<View>(R.id.directionsBlock).setOnClickListener {
                            onGetDirectionPressed?.invoke()
                        }
                        val directionAddress = findViewById<TextView>(R.id.directionAddress)
                        // Reverse geocoding blocks, so it runs on the io scheduler and only the
                        // final text is set on the main thread.
                        Single.fromCallable {
                            // Asks for at most one address for the car's coordinates; a null or
                            // empty result becomes an empty string.
                            val addresses = Geocoder(context).getFromLocation(carCardModel.lat, carCardModel.lng, 1)
                            val address = if (addresses.isNullOrEmpty()) null else addresses[0]
                            address?.let {
                                var subThoroughfare = it.subThoroughfare
                                var thoroughfare = it.thoroughfare
                                if (it.subThoroughfare == null) subThoroughfare = ""
                                // A missing or unnamed street blanks both parts, so the result is
                                // a single space and counts as blank below. For example, house 12
                                // on a named street gives "12" followed by the street name, and a
                                // null house number gives a leading space.
                                if (it.thoroughfare == null || it.thoroughfare == "Unnamed Road") {
                                    subThoroughfare = ""
                                    thoroughfare = ""
                                }
                                "$subThoroughfare $thoroughfare"
                            } ?: ""
                        }
                            .map { address ->
                                // Without a street address show the distance to the car instead
                                if (address.isBlank()) {
                                    // A -1 distance marks that no device location is known,
                                    // because the real distance is never negative.
                                    val distance = getLastKnownLocation()?.distanceTo(Location("car location").apply {
                                        longitude = carCardModel.lng
                                        latitude = carCardModel.lat
                                    }) ?: -1f
                                    when {
                                        // For example, 2345 m gives 2.3 followed by the km text,
                                        // 456.7 m gives "456" followed by the m text, and exactly
                                        // 1000 m still takes the metre branch.
                                        distance > 1000f -> String.format(
                                            "%1.1f " + context.resources.getString(R.string.km),
                                            distance / 1000f
                                        )
                                        distance == -1f -> context.resources.getString(R.string.build_route)
                                        else -> "${distance.toInt()} ${context.resources.getString(R.string.m)}"
                                    }
                                } else {
                                    address
                                }
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ directionAddress.text = it }, { it.printStackTrace() })
                    }

                    // Shows the car image, name, fuel or battery level and a licence plate. Each
                    // layout positions these differently.
                    CarCardRow.BRIEF -> {
                        if (resources.getBoolean(R.bool.is_any_time)) {
                            findViewById<Group>(R.id.briefBlock).visibility = View.VISIBLE
                            Glide.with(this@CarCardView)
                                .load(Constants.getImageUrl(carCardModel.imageUrl))
                                .into(findViewById<ImageView>(R.id.carImage))
                            findViewById<TextView>(R.id.vehicleNameTextView).text =
                                carCardModel.vehicleName
                            findViewById<TextView>(R.id.fuelLevelTextView).text =
                                String.format("%d%%", carCardModel.fuelLevel)

                            // With the simple plate flag the plate already in the layout gets the
                            // number and no view is added.
                            if (resources.getBoolean(R.bool.is_license_plate_simple)) {
                                findViewById<LicencePlateSimple>(R.id.licencePlate)
                                    .setCarNumber(carCardModel.regNumber)
                            } else {
                                // Scooters always get the scooter plate. Other vehicles get a
                                // plate styled for the model's country code.
                                val licensePlate: LicencePlate = if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                                    LicensePlateScooter(context)
                                } else {
                                    getLicensePlateViewForCountry(carCardModel.licencePlateCountry)
                                }
                                // NO_ID means no plate has been added yet. Otherwise the previous
                                // plate is removed first, so repeated fills do not stack plates in
                                // rootCardView.
                                if (licensePlateViewId != View.NO_ID) {
                                    findViewById<ConstraintLayout>(R.id.rootCardView)
                                        .removeView(findViewById(licensePlateViewId))
                                }
                                // The new plate gets a fresh id, which is stored so the next fill
                                // can find and remove it.
                                licensePlate.setCarNumber(carCardModel.regNumber)
                                licensePlate.id = ViewCompat.generateViewId()
                                licensePlateViewId = licensePlate.id

                                // The image's bottom is aligned to the plate's bottom and the fuel
                                // text sits above the plate. These layout params change in place
                                // and take effect on the next layout pass, after the plate is
                                // added.
                                var constraintParams =
                                    findViewById<ImageView>(R.id.carImage).layoutParams as ConstraintLayout.LayoutParams
                                constraintParams.bottomToBottom = licensePlate.id

                                constraintParams =
                                    findViewById<TextView>(R.id.fuelLevelTextView).layoutParams as ConstraintLayout.LayoutParams
                                constraintParams.bottomToTop = licensePlate.id

                                val licensePlateLayoutParams = ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                                )
                                // LayoutParams margins are in pixels, so these 32 do not scale
                                // with screen density.
                                licensePlateLayoutParams.marginEnd = 32
                                licensePlateLayoutParams.marginStart = 32
                                // The plate is pinned to the top of rootCardView and placed after
                                // the vehicle name.
                                licensePlateLayoutParams.topToTop =
                                    findViewById<ConstraintLayout>(R.id.rootCardView).id
                                licensePlateLayoutParams.startToEnd =
                                    findViewById<TextView>(R.id.vehicleNameTextView).id

                                findViewById<ConstraintLayout>(R.id.rootCardView)
                                    .addView(licensePlate, licensePlateLayoutParams)
                            }
                        } else {
                            // In the standard layout the level text format depends on vehicle
                            // type, and the price and number fields are handled as well.
                            findViewById<Group>(R.id.briefBlock).visibility = View.VISIBLE

                            Glide.with(this@CarCardView)
                                .load(Constants.getImageUrl(carCardModel.imageUrl))
                                .into(findViewById<ImageView>(R.id.carImage))

                            // Scooters get the battery level format and the scooter plate. Other
                            // vehicles get the fuel level format and the country plate.
                            val licensePlate: LicencePlate = if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                                findViewById<TextView>(R.id.fuelLevelTextView).text =
                                    String.format(
                                        context.getString(R.string.batteryLevelFormat),
                                        carCardModel.fuelLevel
                                    )
                                LicensePlateScooter(context)
                            } else {
                                findViewById<TextView>(R.id.fuelLevelTextView).text =
                                    String.format(
                                        context.getString(R.string.fuelLevelFormat),
                                        carCardModel.fuelLevel
                                    )
                                getLicensePlateViewForCountry(carCardModel.licencePlateCountry)
                            }

                            // A level of exactly 0 hides the level text.
                            if (carCardModel.fuelLevel == 0) findViewById<TextView>(R.id.fuelLevelTextView).visibility = View.GONE
                            else findViewById<TextView>(R.id.fuelLevelTextView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.vehicleNameTextView).text = carCardModel.vehicleName

                            // As in the any-time branch, the previous plate is removed before
                            // another one is added.
                            if (licensePlateViewId != View.NO_ID) {
                                findViewById<ConstraintLayout>(R.id.rootCardView)
                                    .removeView(findViewById(licensePlateViewId))
                            }
                            licensePlate.setCarNumber(carCardModel.regNumber)
                            licensePlate.id = ViewCompat.generateViewId()
                            licensePlateViewId = licensePlate.id

                            var constraintParams =
                                findViewById<ImageView>(R.id.carImage).layoutParams as ConstraintLayout.LayoutParams
                            constraintParams.bottomToBottom = licensePlate.id

                            constraintParams =
                                findViewById<TextView>(R.id.fuelLevelTextView).layoutParams as ConstraintLayout.LayoutParams
                            constraintParams.bottomToTop = licensePlate.id

                            val licensePlateLayoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT
                            )
                            // The plate sits above blockWrapper with 8 pixel margins and starts
                            // where the level text starts.
                            licensePlateLayoutParams.bottomMargin = 8
                            licensePlateLayoutParams.topMargin = 8
                            licensePlateLayoutParams.bottomToTop = findViewById<ConstraintLayout>(R.id.blockWrapper).id
                            licensePlateLayoutParams.startToStart = findViewById<TextView>(R.id.fuelLevelTextView).id

                            findViewById<ConstraintLayout>(R.id.rootCardView)
                                .addView(licensePlate, licensePlateLayoutParams)

                            // For scooters the per-minute price is written only when there is a
                            // non-null, empty rate pack list, exactly one per-minute rate and no
                            // order. A null pack list leaves minuteRate visible with its existing
                            // text.
                            if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                                if (rates.mRatePacks?.isEmpty() == true) {
                                    if (rates.mPerMinuteRates.size == 1 && orderStage == OrderStage.NO_ORDER) {
                                        // Divides by 100 twice: the integer quotient is used
                                        // unless the Double quotient has a fraction. For example,
                                        // a DriveRate of 300 gives "3", while 250 gives integer 2
                                        // against 2.5, so the text becomes "2.5".
                                        var priceText = (rates.mPerMinuteRates.get(0).DriveRate / 100).toString()
                                        if ((rates.mPerMinuteRates.get(0).DriveRate.toDouble() / 100.0) - (rates.mPerMinuteRates.get(0).DriveRate / 100).toDouble() > 0) {
                                            priceText = (rates.mPerMinuteRates.get(0).DriveRate.toDouble() / 100.0).toString()
                                        }
                                        priceText += " " + carCardModel.currencyMin
                                        // A non-zero UnlockPrice is prepended with the activation
                                        // word on its own line. For example, 5000 gives "50 " plus
                                        // currency, then "+" and a line break before the
                                        // per-minute price. The integer division turns 4950 into
                                        // 49.
                                        if (rates.mPerMinuteRates.get(0).UnlockPrice != 0) {
                                            priceText = (rates.mPerMinuteRates.get(0).UnlockPrice / 100).toString() + " " + carCardModel.currency + " " + resources.getString(R.string.activation) + " +\n" + priceText
                                        }
                                        findViewById<TextView>(R.id.minuteRate).text = priceText
                                        findViewById<TextView>(R.id.minuteRate).visibility = View.VISIBLE
                                    } else {
                                        findViewById<TextView>(R.id.minuteRate).visibility = View.GONE
                                    }
                                } else {
                                    findViewById<TextView>(R.id.minuteRate).visibility = View.VISIBLE
                                }
                            } else {
                                findViewById<TextView>(R.id.minuteRate).visibility = View.VISIBLE
                            }

                            // The scooter plate stays in the layout, only invisible, because the
                            // image and level text are constrained to its id. The padded regNumber
                            // is shown in scooterNumber instead.
                            if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                                licensePlate.visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.scooterNumber).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.scooterNumber).text = "  ${carCardModel.regNumber}  "
                            } else {
                                licensePlate.visibility = View.VISIBLE
                                findViewById<TextView>(R.id.scooterNumber).visibility = View.INVISIBLE
                            }
                            // An empty regNumber hides whichever number view was made visible.
                            // INVISIBLE keeps the plate's space, so the constraints above still
                            // hold.
                            if(licensePlate.visibility == View.VISIBLE){
                                if(carCardModel.regNumber == ""){
                                    licensePlate.visibility = View.INVISIBLE
                                }else{
                                    licensePlate.visibility = View.VISIBLE
                                }
                            }
                            if(findViewById<TextView>(R.id.scooterNumber).visibility == View.VISIBLE){
                                if(carCardModel.regNumber == ""){
                                    findViewById<TextView>(R.id.scooterNumber).visibility = View.INVISIBLE
                                }else{
                                    findViewById<TextView>(R.id.scooterNumber).visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                    // Sets up the reserve action. The subtitle shows either a no-free-time notice
                    // or the free minutes to reach the car.
                    CarCardRow.RESERVE_BUTTON -> {
                        // The elvis binds tighter than &&. So this is true only when userData is
                        // set and its order reports exactly 0 free booking seconds; a missing
                        // order yields false.
                        val noFreeTime = this.userData?.order?.freeBookSeconds?.toLong()?.equals(0L) ?: false && this.userData != null
                        // For example, 900 free seconds from getFreeBookSeconds gives 15 in the
                        // freeMinutesToReachCar text.
                        val subTitle = if(noFreeTime) {context.getString(R.string.no_free_time_subtitle)} else {
                            String.format(
                                context.getString(R.string.freeMinutesToReachCar),
                                TimeUnit.SECONDS.toMinutes(getFreeBookSeconds(sessionRepository?.getUserData()))
                            )

                        }
                        // A host-provided square button takes priority and only gets the title.
                        // The two-line button is used only when no square button was set. Both
                        // listeners read onReservePressed and the adapter's rate id at click time.
                        functionalSquareButton?.apply {
                            text = this.resources.getString(R.string.reserveTitle)
                            setOnClickListener { onReservePressed?.invoke(ratesAdapter?.getRateId()) }
                            isVisible = true
                        } ?: findViewById<TwoLineButton>(R.id.functionalButton)?.let {
                            it.visibility = View.VISIBLE
                            it.setTitle(it.resources.getString(R.string.reserveTitle))
                            it.setSubtitle(subTitle)
                            it.setOnClickListener { _ -> onReservePressed?.invoke(ratesAdapter?.getRateId()) }
                        }
                    }

                    // Passes the current onLockPressed value, so setFunctionalButton captures it
                    // now rather than at click time.
                    CarCardRow.CLOSE_BUTTON -> {
                        setFunctionalButton(
                            TranslationTable.getString(R.string.lockTitle),
                            TranslationTable.getString(R.string.andSetParkingMode),
                            onLockPressed
                        )
                    }

                    // The scan QR listener reads onScanQrCodePressed when clicked.
                    CarCardRow.SCAN_QR_BUTTON -> {
                        findViewById<TwoLineButton>(R.id.scanQrButton).visibility = View.VISIBLE
                        findViewById<TwoLineButton>(R.id.scanQrButton).setTitle(
                            TranslationTable.getString(R.string.scanQrCodeTitle))
                        findViewById<TwoLineButton>(R.id.scanQrButton).setSubtitle(
                            TranslationTable.getString(R.string.scootersRentWillStartedTitle))
                        findViewById<TwoLineButton>(R.id.scanQrButton).setOnClickListener {
                            onScanQrCodePressed?.invoke()
                        }
                    }

                    // Besides the functional button, the any-time layout also turns the reserve
                    // button inside bookState into an unlock action.
                    CarCardRow.OPEN_BUTTON -> {
                        setFunctionalButton(
                            TranslationTable.getString(R.string.unlockTitle),
                            TranslationTable.getString(R.string.and_start_the_rent_mode_subtitle),
                            onUnlockPressed
                        )
                        if(resources.getBoolean(R.bool.is_any_time)){
                            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton).text = context.getString(R.string.open_the_car)
                            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton).setOnClickListener {
                                onUnlockPressed?.invoke()
                            }
                        }
                    }

                    // The subtitle converts freeInspectSeconds to whole minutes; for example, 600
                    // gives 10 and 659 also gives 10.
                    CarCardRow.INSPECT_BUTTON -> {
                        val title = TranslationTable.getString(R.string.unlockTitle)
                        val subtitle = String.format(
                            context.getString(R.string.freeMinutesToInspectTitle),
                            TimeUnit.SECONDS.toMinutes(carCardModel.freeInspectSeconds)
                        )
                        setFunctionalButton(title, subtitle, onUnlockPressed)
                        if(resources.getBoolean(R.bool.is_any_time)){
                            val openAndSignActTitle = TranslationTable.getString(R.string.open_and_sign_act)
                            val openCarAndSignActSubtitle = String.format(
                                context.getString(R.string.freeMinutesToInspectTitle),
                                TimeUnit.SECONDS.toMinutes(carCardModel.freeInspectSeconds)
                            )
                            // In the any-time layout this second call replaces the title and
                            // subtitle set just above, keeping the same unlock action.
                            setFunctionalButton(openAndSignActTitle, openCarAndSignActSubtitle, onUnlockPressed)

                            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton).text =
                                resources.getString(R.string.open_car_and_sign_act)
                            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton).setOnClickListener {
                                onUnlockPressed?.invoke()
                            }

                            // The cost comes from the userData field. Without an order the
                            // template writes the text null before the currency.
                            findViewById<TextView>(R.id.bookCost).text = "${this.userData?.order?.totalCost}${carCardModel.currency}"
                        }

                    }

                    // The any-time layout uses the functional button for finishing. The standard
                    // layout reuses finishOrCancelButton, which was hidden at the start of the
                    // fill.
                    CarCardRow.FINISH_BUTTON -> {
                        if(resources.getBoolean(R.bool.is_any_time)){
                            setFunctionalButton(
                                TranslationTable.getString(R.string.finish_rent),
                                onFunctionalClick = onFinishPressed
                            )
                        } else {
                            findViewById<Button>(R.id.finishOrCancelButton)?.let {
                                it.visibility = View.VISIBLE
                                it.text = TranslationTable.getString(R.string.finish_rent)
                                it.setOnClickListener { onFinishPressed?.invoke() }
                            }
                        }
                    }

                    // Besides showing the problem button, this row hides the directions block, so
                    // its effect depends on whether DIRECTIONS comes before or after it in the
                    // panel.
                    CarCardRow.TELL_ABOUT_THE_PROBLEM -> {
                        findViewById<View>(R.id.tellAboutProblemButton)?.let {
                            it.visibility = View.VISIBLE
                            it.setOnClickListener { onTellAboutProblemPressed?.invoke() }
                        }
                        findViewById<View>(R.id.tellAboutProblemButton)?.visibility = View.VISIBLE
                        findViewById<View>(R.id.directionsBlock).isVisible = false
                    }

                    // The rates URL is read from brandingInfo at click time; when branding or its
                    // links are missing, null is passed to ShowUrlService.
                    CarCardRow.SHOW_RATES_LINK_BUTTON -> {
                        findViewById<Button>(R.id.showRatesButton)?.apply {
                            isVisible = true
                            setOnClickListener {
                                ShowUrlService.showUrl(
                                    context,
                                    brandingInfo?.links?.ratesUrl
                                )
                            }
                        }
                        findViewById<Button>(R.id.showRatesButton)?.isVisible = true
                    }

                    // All three technician groups are hidden first and shown together only for
                    // technician access.
                    CarCardRow.TECHNICIAN_PANEL -> {
                        findViewById<LinearLayout>(R.id.technicianPanelDirectControls).isVisible =
                            false
                        findViewById<LinearLayout>(R.id.technicianPanelRentState).isVisible = false
                        findViewById<LinearLayout>(R.id.technicianPanelOrganizations).isVisible =
                            false

                        // The match ignores case and accepts any level containing the word; for
                        // example, "Senior_Technician" matches.
                        if (carCardModel.userAccessLevel?.lowercase()
                                ?.contains("technician") == true
                        ) {
                            findViewById<LinearLayout>(R.id.technicianPanelDirectControls).isVisible =
                                true
                            findViewById<LinearLayout>(R.id.technicianPanelRentState).isVisible =
                                true
                            findViewById<LinearLayout>(R.id.technicianPanelOrganizations).isVisible =
                                true
                        }
                    }

                    // Shows the available rates, unless the any-time layout has a current rate row
                    // as well, in which case the list stays hidden.
                    CarCardRow.RATES -> {
                        // Checks the whole panel, not only the rows applied so far, so the result
                        // does not depend on row order.
                        val hasCurrentRate = panel.rows.any{ it.id== CarCardRow.CURRENT_RATE }
                        if(hasCurrentRate && resources.getBoolean(R.bool.is_any_time)){
                            findViewById<RecyclerView>(R.id.ratesBlock).isVisible = false
                        }else{
                            findViewById<RecyclerView>(R.id.ratesBlock).isVisible = true
                            // A new adapter is created on each fill, so state held in the previous
                            // adapter is dropped.
                            ratesAdapter = RatesAdapter(carCardModel.vehicleType, onReservePressed, onTariffInfoClicked)
                            if(orderStage == OrderStage.DRIVE){
                                // Only during a drive can tapping a rate pack go through
                                // TariffPressHandler.
                                ratesAdapter?.onRatePackClick = TariffPressHandler(carCardModel, this@CarCardView)
                            }
                            findViewById<RecyclerView>(R.id.ratesBlock).adapter = ratesAdapter
                            if(resources.getBoolean(R.bool.is_any_time)){
                                // The snap listener reports snapped positions to the new adapter;
                                // snapOnScrollListener exists only in the any-time layout.
                                snapOnScrollListener.onSnapPositionChangeListener = ratesAdapter
                            }
                            // If no order.
                            if (orderStage == OrderStage.NO_ORDER) {
                                // Without rate packs in the standard layout, scooters hide the
                                // list. Other vehicles keep the list visible with no rates set on
                                // the new adapter.
                                if(rates.mRatePacks.isNullOrEmpty() && !resources.getBoolean(R.bool.is_any_time)) {
                                    if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                                        findViewById<RecyclerView>(R.id.ratesBlock).isVisible = false
                                    }
                                }else{
                                    // Marks the car's current rate and moves it to the front. The
                                    // sort key false orders before true and sortedBy is stable, so
                                    // the other rates keep their order: per-minute rates a, b and
                                    // pack c with b current become b, a, c.
                                    val rateList = mapAvailableRatesToRateModel(rates).map {
                                        it.isCurrent = it.id == carCardModel.currentRateId
                                        it
                                    }.sortedBy { !it.isCurrent }
                                    ratesAdapter?.setAvailableRates(
                                        rateList,
                                        carCardModel.currency,
                                        carCardModel.currencyKm,
                                        carCardModel.currencyMin,
                                        row.canBuy,
                                        getFreeBookSeconds(sessionRepository?.getUserData())
                                    )
                                }
                            } else {
                                // During an order the same no-pack rule hides the list for
                                // scooters in the standard layout.
                                if (carCardModel.vehicleType == VehicleType.SCOOTER && rates.mRatePacks?.isEmpty() == true && !resources.getBoolean(R.bool.is_any_time)) {
                                    findViewById<RecyclerView>(R.id.ratesBlock).isVisible = false
                                }else{
                                    val rateList = mapAvailableRatesToRateModel(rates).map {
                                        // A ticket with a rate pack id takes precedence over
                                        // currentRateId when marking the current rate.
                                        if (carCardModel.carTicket?.ratePackId == null) {
                                            it.isCurrent = it.id == carCardModel.currentRateId
                                        } else {
                                            it.isCurrent = it.id == carCardModel.carTicket.ratePackId
                                        }
                                        it
                                    }.sortedBy { !it.isCurrent }
                                    ratesAdapter?.setAvailableRates(
                                        rateList,
                                        carCardModel.currency,
                                        carCardModel.currencyKm,
                                        carCardModel.currencyMin,
                                        row.canBuy,
                                        getFreeBookSeconds(sessionRepository?.getUserData())
                                    )
                                }
                            }
                            if(resources.getBoolean(R.bool.is_any_time)){
                                // The any-time layout raises the peek height to fit the list.
                                changePeekHeight?.invoke(450)
                            }
                        }
                    }

                    // The standard layout fills the current order block and its button action. The
                    // any-time layout shows bookState with beep, act and warm-up buttons.
                    CarCardRow.CURRENT_RATE -> {
                        if(!resources.getBoolean(R.bool.is_any_time)){
                            findViewById<CurrentRateView>(R.id.currentOrderBlock).visibility = View.VISIBLE
                            // Scooters beep outside a drive and use lock or unlock during a drive
                            // with an Electric lock. Default vehicles refuel during a drive. Every
                            // other case beeps.
                            if (carCardModel.vehicleType == VehicleType.SCOOTER ) {
                                if(orderStage != OrderStage.DRIVE) {
                                    findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(onBeepHornPressed)
                                }
                                else if(carCardModel.currentRate?.lockParameters?.type == "Electric") {
                                    findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(onLockUnlockPressed)
                                }
                            }
                            else if(carCardModel.vehicleType == VehicleType.DEFAULT && orderStage == OrderStage.DRIVE){
                                findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(onRefuelPressed)
                            }else {
                                findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(onBeepHornPressed)
                            }

                            // Only scooters in a drive pass lock parameters to update; no-order
                            // and other stages leave the block's content as it was.
                            when (orderStage) {
                                OrderStage.NO_ORDER -> {
                                }
                                OrderStage.BOOK -> {
                                    findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                                        carCardModel.currency,
                                        carCardModel.currentRate,
                                        carCardModel.carTicket,
                                        null,
                                        carCardModel.vehicleType,
                                        orderStage
                                    )
                                }
                                OrderStage.DRIVE -> {
                                    when (carCardModel.vehicleType) {
                                        VehicleType.SCOOTER -> {
                                            findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                                                carCardModel.currency,
                                                carCardModel.currentRate,
                                                carCardModel.carTicket,
                                                carCardModel.currentRate?.lockParameters,
                                                carCardModel.vehicleType,
                                                orderStage
                                            )
                                        }
                                        VehicleType.DEFAULT -> {
                                            findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                                                carCardModel.currency,
                                                carCardModel.currentRate,
                                                carCardModel.carTicket,
                                                null,
                                                carCardModel.vehicleType,
                                                orderStage
                                            )
                                        }
                                        else -> {
                                        }
                                    }
                                }
                                OrderStage.PARK -> {
                                    findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                                        carCardModel.currency,
                                        carCardModel.currentRate,
                                        carCardModel.carTicket,
                                        null,
                                        carCardModel.vehicleType,
                                        orderStage
                                    )
                                }
                                else -> {
                                }
                            }
                            // These assignments repeat the choice above for two cases. A scooter
                            // driving without an Electric lock gets no new action in this pass and
                            // keeps the one set earlier.
                            if((carCardModel.vehicleType == VehicleType.SCOOTER) && orderStage != OrderStage.DRIVE){
                                findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(onBeepHornPressed)
                            } else if(carCardModel.vehicleType == VehicleType.DEFAULT && orderStage == OrderStage.DRIVE){
                                findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(onRefuelPressed)
                            }
                        }else{
                            findViewById<View>(R.id.bookState).visibility = View.VISIBLE

                            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.blinkButton).setOnClickListener{
                                onBeepHornPressed?.invoke()
                            }
                            // A parked order hides the act button and relabels the cost as parked.
                            // Other stages show the act button without changing the label.
                            if(orderStage == OrderStage.PARK) {
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.actButton).visibility = View.GONE
                                findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).text = context.getString(R.string.parked)
                            } else {
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.actButton).visibility = View.VISIBLE
                            }
                            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.actButton).setOnClickListener{
                                onActClicked?.invoke()
                            }
                            //warm up
                            if(carCardModel.canStartEngine){
                                // When the engine can start, the warm-up button turns red and is
                                // made non-clickable. Otherwise it is grey, clickable and calls
                                // onWarmUpClicked.
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warm_up_red,0,0, 0)
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .setTextColor(ContextCompat.getColor(context,R.color.warm_up_red))
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .isClickable = false
                            }else{
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warm_up,0,0, 0)
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .setTextColor(ContextCompat.getColor(context,R.color.warm_up_gray))
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .isClickable = true
                                findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                                    .setOnClickListener{
                                        onWarmUpClicked?.invoke()
                                    }
                            }
                            // Lowers the peek height to fit the booking state block.
                            changePeekHeight?.invoke(290)
                        }
                    }

                    CarCardRow.CANCEL_BOOK_BUTTON -> {
                        // The cancel button reads onCancelBookPressed at click time.
                        findViewById<Button>(R.id.finishOrCancelButton).let {
                            it.visibility = View.VISIBLE
                            it.text = TranslationTable.getString(R.string.cancel_book_button_title)
                            it.setOnClickListener { onCancelBookPressed?.invoke() }
                        }
                    }

                    else -> {
                    }
                }
            }
            if(resources.getBoolean(R.bool.is_any_time)){
                // Notifies the host only after all rows have been applied.
                onFinishSetState?.invoke()
            }
        }
    }

    /**
     * Entry point for showing a car. It stores the model, sets up any-time park and drive controls
     * from the session's order stage, and then loads the car's rates; fillPanel runs only when
     * that request answers.
     */
    fun setState(carCardModel: CarCardModel) {
        Log.d("CarLog", carCardModel.toString())
        this.carCardModel = carCardModel
        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.getUserData()
        // Same order lookup as in fillPanel, so both methods agree on the stage.
        val orderData = userData?.orders?.filter { it.car?.id == carCardModel.id }?.firstOrNull()
        val orderStage: OrderStage = if(orderData == null) OrderStage.NO_ORDER else orderStateToOrderStage(orderData.state)
        //fill all fields
        if(orderStage == OrderStage.PARK && resources.getBoolean(R.bool.is_any_time)){
            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.finishOrCancelButton).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.finishOrCancelButton).text = TranslationTable.getString(R.string.finish_rent)
            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.finishOrCancelButton).setOnClickListener{
                onFinishPressed?.invoke()
            }
            setFunctionalButton(
                TranslationTable.getString(R.string.finish_rent),
                onFunctionalClick = onFinishPressed
            )
        }
        // A drive in the any-time layout shows driveState with a countdown when the model has a
        // ticket, or with an elapsed-time chronometer otherwise.
        if(orderStage == OrderStage.DRIVE && resources.getBoolean(R.bool.is_any_time)){
            findViewById<View>(R.id.driveState).visibility = View.VISIBLE
            findViewById<View>(R.id.driveState).isClickable = true
            findViewById<View>(R.id.driveState).isFocusable = true
            if (carCardModel.carTicket != null) {
                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).visibility = View.VISIBLE
                findViewById<View>(R.id.driveState).findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE
                findViewById<TextView>(R.id.timeLabel).text = context.getString(R.string.timeLeft)
                // The ticket's validFor parts become one countdown. A countdown that is still
                // running is not restarted by a later setState.
                startCountDownTimer(
                    carCardModel.carTicket.validFor.days,
                    carCardModel.carTicket.validFor.hours,
                    carCardModel.carTicket.validFor.minutes,
                    carCardModel.carTicket.validFor.seconds
                )
            } else {
                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).visibility = View.GONE
                findViewById<View>(R.id.driveState).findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.timeLabel).text = context.getString(R.string.total_time)
                // The chronometer starts only when setUserData has already provided an order.
                this.userData?.order?.let {
                    startChronometer(it.stateDuration)
                }

            }
            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.refuelButton).setOnClickListener{
                onRefuelPressed?.invoke()
            }
            // The change-rate button stays active only while the user data has no ticket.
            // Otherwise it is greyed and its listener removed, and updateCurrentRateName does the
            // same when it finds the ticket's pack.
            if(this.userData?.carTicket == null) {
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton)
                    .setTextColor(Color.BLACK)
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton)
                    .setOnClickListener{onChangeTariffPressed?.invoke()}
            } else{
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton)
                    .setTextColor(Color.GRAY)
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton)
                    .setOnClickListener(null)
            }
            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.problemButton).setOnClickListener {
                onTellAboutProblemPressed?.invoke()
            }
            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.finishOrCancelButton)
                .setOnClickListener{onFinishPressed?.invoke()}
            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.standbyButton).setOnClickListener{
                onLockPressed?.invoke()
            }
            setFunctionalButton(
                TranslationTable.getString(R.string.finish_rent),
                onFunctionalClick = onFinishPressed
            )
        }else if(resources.getBoolean(R.bool.is_any_time)){
            // Outside a drive the any-time layout hides driveState, so the previous car's drive
            // controls do not remain.
            findViewById<View>(R.id.driveState).visibility = View.GONE
        }
        // Opens the organisation list for this car id, captured when setState runs.
        findViewById<Button>(R.id.technicianShowOrganizations).setOnClickListener {
            NextApp.goToTechnicianViewOrganizations(context, carCardModel.id)
        }
        // Without a restApi nothing is requested and the panel is not filled at all.
        restApi?.getRatesByCar(carCardModel.id)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { result ->
                    when (result) {
                        is Result.Success -> fillPanel(carCardModel, result.response)
                        is Result.Error -> {
                            // An error result only shows its message, when it has one; the panel
                            // is not filled.
                            if(!result.message.isNullOrEmpty())
                                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                { error ->
                    error.printStackTrace()
                    // A thrown error still fills the panel, with an empty AvailableRates, so the
                    // rows appear without rates.
                    fillPanel(carCardModel, AvailableRates())
                }
            )
    }

    /**
     * Has to be called before setState for rates to load and before technician buttons can send
     * commands.
     */
    fun setRestApi(restApi: RestApi?) {
        this.restApi = restApi
    }

    /**
     * Supplies the rates link URL and the fallback free booking seconds.
     */
    fun setBrandingInfo(brandingInfo: BrandingInfo) {
        this.brandingInfo = brandingInfo
    }

    /**
     * Once set, the functional actions appear on this button instead of the two-line button.
     */
    fun setSquareButton(button: Button) {
        this.functionalSquareButton = button
    }

    /**
     * Stores user data for later fills. In the any-time layout it also refreshes the chronometer,
     * total cost, rate name and paid cost, all of which read carCardModel, so setState has to run
     * first there.
     */
    fun setUserData(userData: UserData) {
        this.userData = userData
        if(resources.getBoolean(R.bool.is_any_time)){
            userData.order?.let {
                updateChronometerTimer(it.stateDuration)
            }
            updateTotalCostPerMinute()
            updateCurrentRateName()
            // Without an order or total cost the paid reservation label is left unchanged.
            userData.order?.totalCost?.let { updateTotalCost(it, carCardModel.currency) }
        }
    }

    fun setSessionRepository(sessionRepository: SessionRepository){
        this.sessionRepository = sessionRepository
    }

    /**
     * Hides the action widgets for a fresh state. In the standard layout it also hides the problem
     * button, which fillPanel itself never resets.
     */
    fun clearView() {
        if(!resources.getBoolean(R.bool.is_any_time)){
            findViewById<View>(R.id.tellAboutProblemButton).visibility = View.GONE
        }
        findViewById<CurrentRateView>(R.id.currentOrderBlock)?.visibility = View.GONE
        findViewById<View>(R.id.bookState)?.visibility = View.GONE
        hideFunctionalButton()
        findViewById<Button>(R.id.finishOrCancelButton).visibility = View.GONE
        findViewById<View>(R.id.directionsBlock).isVisible = false
        findViewById<RecyclerView>(R.id.ratesBlock).isVisible = false
        findViewById<TwoLineButton>(R.id.scanQrButton)?.let {
            it.visibility = View.GONE
        }
    }

    fun setScanQrCodeCallback(onScanQrCode: (() -> Unit)?) {
        this.onScanQrCodePressed = onScanQrCode
    }

    fun setTellAboutProblemPressed(onTellAboutProblemPressed: (() -> Unit)?) {
        this.onTellAboutProblemPressed = onTellAboutProblemPressed
    }

    /**
     * The callback receives the rate id selected in the adapter, or null.
     */
    fun setReserveCallback(onReservePressed: ((String?) -> Unit)?) {
        this.onReservePressed = onReservePressed
    }

    fun setGetDirectionPressed(onGetDirectionPressed: (() -> Unit)?) {
        this.onGetDirectionPressed = onGetDirectionPressed
    }

    fun setLockUnlockPressed(onLockUnlockPressed: (() -> Unit)?) {
        this.onLockUnlockPressed = onLockUnlockPressed
    }

    fun setUnlockPressed(onUnlockPressed: (() -> Unit)?) {
        this.onUnlockPressed = onUnlockPressed
    }

    fun setLockPressed(onLockPressed: (() -> Unit)?) {
        this.onLockPressed = onLockPressed
    }

    fun setCancelBookPressed(onCancelBookPressed: (() -> Unit)?) {
        this.onCancelBookPressed = onCancelBookPressed
    }

    fun setFinishPressed(onFinishPressed: (() -> Unit)?) {
        this.onFinishPressed = onFinishPressed
    }

    fun setBeepHornPressed(onBeepHornPressed: (() -> Unit)?) {
        this.onBeepHornPressed = onBeepHornPressed
    }

    fun setOnRefuelPressed(onRefuelPressed: (() -> Unit)?) {
        this.onRefuelPressed = onRefuelPressed
    }

    fun setOnActPressed(onActClicked: (() -> Unit)?) {
        this.onActClicked = onActClicked
    }

    /**
     * Only adapters created after this call receive the new callback.
     */
    fun setOnTariffInfoPressed(onTariffInfoClicked: ((String?, String?) -> Unit)?) {
        this.onTariffInfoClicked = onTariffInfoClicked
    }

    /**
     * Receives pixel-free integer heights chosen by fillPanel, 450 or 290, and decides what to do
     * with them.
     */
    fun setOnChangePeekHeight(changePeekHeight: ((Int) -> Unit)?) {
        this.changePeekHeight = changePeekHeight
    }

    fun setOnFinishSetState(onFinishSetState: (() -> Unit)?) {
        this.onFinishSetState = onFinishSetState
    }

    fun setOnWarmUpClicked(onWarmUpClicked: (() -> Unit)?) {
        this.onWarmUpClicked = onWarmUpClicked
    }

    fun setOnChangeTariffPressed(onChangeTariffPressed: (() -> Unit)?) {
        this.onChangeTariffPressed = onChangeTariffPressed
    }

    fun setOnTariffPressed(onTariffPressed: ((String?) -> Unit)?) {
        this.onTariffPressed = onTariffPressed
    }

    /**
     * Shows the remaining booking time. For example, 125 seconds becomes "02 : 05".
     */
    fun updateTimer(bookTimeInSeconds: Long) {
        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookTime).text = getFreeBooksSecondsInMinutes(bookTimeInSeconds)
    }

    /**
     * Switches the cost label to the paid reservation text and writes the cost followed by the
     * given currency.
     */
    fun updateTotalCost(totalCost: String, currencyMin: String){
        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).text = context.getString(R.string.paid_reservation)
        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCost).text = "$totalCost $currencyMin"

    }

    /**
     * Swaps the cost pair with the booking time pair. INVISIBLE keeps every slot's space, so the
     * layout does not shift.
     */
    fun showTotalCost(shouldBeDisplayed: Boolean){
        if(shouldBeDisplayed){
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCost).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookLabel).visibility = View.INVISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookTime).visibility = View.INVISIBLE
        }else{
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).visibility = View.INVISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCost).visibility = View.INVISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookLabel).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookTime).visibility = View.VISIBLE
        }
    }

    fun showCorporateLabel(shouldBeDisplayed: Boolean){
        if(shouldBeDisplayed){
            findViewById<TextView>(R.id.corporateTextView).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.corporateTextView).visibility = View.GONE
        }
    }

    //region Main private methods

    private fun setFunctionalButton(
        title: String?,
        subtitle: String? = null,
        onFunctionalClick: (() -> Unit)?
    ) {
        // A host-provided square button takes priority and only gets the title. Otherwise the
        // two-line button gets title and subtitle. The passed callback is captured as it is at
        // this call.
        functionalSquareButton?.apply {
            text = title
            isVisible = true
            // A null callback leaves the previously set listener in place.
            onFunctionalClick?.let { setOnClickListener { onFunctionalClick.invoke() } }
        } ?: findViewById<TwoLineButton>(R.id.functionalButton)?.apply {
            isVisible = true
            // A null title or subtitle keeps the text from the previous call.
            title?.let { setTitle(it) }
            subtitle?.let { setSubtitle(it) }
            onFunctionalClick?.let { setOnClickListener { onFunctionalClick.invoke() } }
        }
    }

    private fun hideFunctionalButton() {
        // Only the two-line button is hidden; a square button set by the host stays visible.
        findViewById<TwoLineButton>(R.id.functionalButton)?.isVisible = false
    }

    /**
     * Splits seconds into minutes and seconds and pads each below 10 with a zero. For example, 125
     * gives "02 : 05" and 3725 gives "62 : 05".
     */
    private fun getFreeBooksSecondsInMinutes(secondsInLong: Long): String {
        val minutes = secondsInLong / 60
        val seconds = secondsInLong % 60
        return "${if (minutes < 10) "0$minutes" else minutes}" +
                " : " +
                "${if (seconds < 10) "0$seconds" else seconds}"
    }

    /**
     * Turns every per-minute rate and rate pack into adapter rows, with isCurrent false until the
     * caller marks the current one.
     */
    private fun mapAvailableRatesToRateModel(availableRate: AvailableRates): List<Rate> {
        val perMinuteRates = availableRate.mPerMinuteRates.map {
            // Keeps the book rate of the last per-minute rate
            bookRate = it.BookRate.toString()

            PerMinuteRate(
                it.name,
                it.DriveRateFormmatted,
                it.ParkRateFormmatted,
                false,
                it.id,
                it
            )
        }.toMutableList<Rate>()
        val ratePacks = availableRate.mRatePacks.map {
            RatePack(
                it.name,
                it.CostFormmated,
                it.minutesIncluded,
                it.runIncluded,
                it.OverrunCostPerKmFormmatted,
                false,
                it.id,
                it
            )
        }.toMutableList<Rate>()
        // Per-minute rates come first, then packs; this order survives the stable sort in
        // fillPanel apart from the current rate.
        perMinuteRates.addAll(ratePacks)
        return perMinuteRates
    }

    /**
     * Only the exact lowercase codes listed get a country plate. Anything else, such as "RU" or an
     * empty code, gets the empty plate.
     */
    private fun getLicensePlateViewForCountry(country: String): LicencePlate {
        return when (country) {
            "by" -> LicencePlateBy(context)
            "cz" -> LicencePlateCz(context)
            "ge" -> LicencePlateGe(context)
            "kz" -> LicencePlateKz(context)
            "lv" -> LicencePlateLv(context)
            "ru" -> LicencePlateRus(context)
            "ua" -> LicencePlateUa(context)
            else -> LicencePlateEmpty(context)
        }
    }

    /**
     * Picks the most precise cached fix among enabled providers without requesting a new one, so
     * it can return null when no provider has a fix.
     */
    @SuppressWarnings("MissingPermission")
    private fun getLastKnownLocation(): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            // Providers without a cached fix are skipped.
            val location = locationManager.getLastKnownLocation(provider) ?: continue
            // A lower accuracy value means a smaller error radius. For example, a 12 m fix
            // replaces a 40 m one.
            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                bestLocation = location
            }
        }
        return bestLocation
    }

    /**
     * Counts down the ticket time in driveTimer, updating once per second, while isRunning keeps a
     * second timer from starting.
     */
    private fun startCountDownTimer(days: Int, hours: Int, minutes: Int, seconds: Int) {
        if (!isRunning) {
            timer = null
            // For example, 0 days, 1 hour, 30 minutes and 0 seconds give 5,400,000 ms.
            val totalMillis = TimeUnit.DAYS.toMillis(days.toLong()) + TimeUnit.HOURS.toMillis(hours.toLong()) +
                    TimeUnit.MINUTES.toMillis(minutes.toLong()) + TimeUnit.SECONDS.toMillis(seconds.toLong())
            timer = object : CountDownTimer(totalMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    // Shows hours and minutes only, with days counted as hours. For example, 5400
                    // seconds left shows "01:30", and 1 day 2 hours shows "26:00".
                    findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).text =
                        String.format("%02d:%02d", secondsLeft / 3600, secondsLeft / 60 % 60)
                }

                override fun onFinish() {
                    // Clearing the flag lets the next setState during a drive start a new
                    // countdown.
                    isRunning = false
                }
            }.start()
            isRunning = true
        }
    }

    private fun startChronometer(seconds: Long) {
        findViewById<Chronometer>(R.id.chronometer).let {
            it.format = "%s"
            // Moving the base back by the elapsed time makes the chronometer show it at once. For
            // example, 90 seconds shows "01:30".
            it.base = SystemClock.elapsedRealtime() - seconds * 1000
            it.start()
        }
    }

    /**
     * Holds the running countdown so stopDriveTimer can cancel it.
     */
    var timer: CountDownTimer? = null

    /**
     * Stops a running countdown, resets its text to "00:00" and clears isRunning; nothing happens
     * while none is running.
     */
    fun stopDriveTimer(){
        if (isRunning) {
            timer?.onFinish()
            timer?.cancel()
            timer = null
            findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).text = "00:00"
            isRunning = false
        }
    }

    fun stopChronometer(){
        // The lookup can return null in a layout without a chronometer, and then nothing is
        // stopped.
        if (findViewById<Chronometer>(R.id.chronometer) == null){
            return
        }
        findViewById<Chronometer>(R.id.chronometer).stop()
    }

    private fun updateTotalCostPerMinute() {
        // Shows the order's total cost from the userData field. Without an order the template
        // writes the text null before the currency.
        findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentCost).text = "${userData?.order?.totalCost} ${carCardModel.currency}"
    }

    private fun updateChronometerTimer(seconds: Long) {
        // Only moves the base, so a running chronometer jumps to the new elapsed time without
        // being restarted.
        findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime() - seconds * 1000
    }

    /**
     * Prefers the user's free seconds, then the branding setting, then 0. For example, null user
     * data with a branding value of 600 gives 600.
     */
    private fun getFreeBookSeconds(userData: UserData?): Long {
        return userData?.freeBookSeconds ?: brandingInfo?.settings?.freeBookSeconds ?: 0L
    }

    /**
     * Requests the car's rates again and labels driveState with the current rate. A rate pack on
     * the ticket overrides the per-minute label and disables the change-rate button.
     */
    private fun updateCurrentRateName(){
        restApi?.getRatesByCar(carCardModel.id)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { result ->
                    if (result is Result.Success) {
                        result.response.mPerMinuteRates.forEach {
                            // The per-minute label is written only when no ticket exists, so a
                            // ticketed drive never shows a per-minute price.
                            if(carCardModel.currentRateId == it.id && carCardModel.carTicket == null){
                                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentLabel).text = "${context.getString(R.string.rent)} ${it.DriveRateFormmatted} ${carCardModel.currency}${context.getString(R.string.rub_min)}"
                            }
                        }
                        result.response.mRatePacks.forEach {
                            // A matching pack also greys out and unhooks the change-rate button,
                            // as setState does for a ticketed user.
                            if(carCardModel.carTicket?.ratePackId == it.id){
                                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentLabel).text = context.getString(R.string.rent) + " " +it.name
                                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton)
                                    .setTextColor(Color.GRAY)
                                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton)
                                    .setOnClickListener(null)
                            }
                        }
                    } else {
                        // An error result shows only the bare rent word; a thrown error is only
                        // printed and leaves the label as it was.
                        findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentLabel).text = context.getString(R.string.rent)
                    }
                },
                { it.printStackTrace() }
            )
    }

    //endregion
}
