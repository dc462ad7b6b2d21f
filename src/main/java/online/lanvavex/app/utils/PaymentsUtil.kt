/*
 * Every request starts from baseRequest and takes a fresh card method from cardPaymentMethod,
 * shared by the readiness check and the payment request. A payment request is built in two steps:
 * createTransaction makes the amount, then createPaymentDataRequest adds the display line and
 * tokenization and wraps everything for Google Pay. Amounts are decimal strings, and
 * microsToString turns micros into that form.
 */
package online.lanvavex.app.utils

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import java.math.BigDecimal
import java.math.RoundingMode
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Google Pay requests (API version 2, as JSON): card payments tokenized for the card processor.
 */
object PaymentsUtil {
    /**
     * Every transaction is in rubles, whatever the price string holds.
     */
    private const val CURRENCY_CODE = "RUB"

    fun createPaymentsClient(activity: Activity): PaymentsClient = PaymentsClient(activity)

    /**
     * The readiness check sends the card method without tokenization, which only the payment
     * request adds.
     */
    fun isReadyToPay(client: PaymentsClient): Task<Boolean> =
        client.isReadyToPay(IsReadyToPayRequest.fromJson(baseRequest().put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod())).toString()))

    /**
     * The amount charged, e.g. "1.00".
     */
    fun createTransaction(price: String): JSONObject = JSONObject()
        .put("totalPrice", price)
        .put("totalPriceStatus", "FINAL")
        .put("currencyCode", CURRENCY_CODE)

    /**
     * The request shows the price as the card check's line.
     */
    fun createPaymentDataRequest(transaction: JSONObject, price: String): PaymentDataRequest {
        // put changes the caller's transaction object. Building a second request with the same one
        // replaces its displayItems; it does not add to them.
        transaction.put("displayItems", JSONArray().put(JSONObject().put("label", "Card check").put("type", "LINE_ITEM").put("price", price)))
        // The payment token is made for the cloudpayments gateway, with the merchant id read from
        // string resources.
        val tokenization = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject()
                .put("gateway", "cloudpayments")
                .put("gatewayMerchantId", LanvaVexApplication.instance.getString(R.string.google_pay_merchant_id)))
        // cardPaymentMethod() builds a new object on each call, so adding tokenization here leaves
        // the readiness check's method unchanged.
        val request = baseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod().put("tokenizationSpecification", tokenization)))
            .put("transactionInfo", transaction)
        return PaymentDataRequest.fromJson(request.toString())
    }

    /**
     * E.g. 1 000 000 micros gives "1.00".
     */
    fun microsToString(micros: Long): String =
        BigDecimal(micros).divide(BigDecimal(1_000_000)).setScale(2, RoundingMode.HALF_EVEN).toString()

    /**
     * Google Pay API version 2.0 is the base of both requests.
     */
    private fun baseRequest() = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    /**
     * Only Mastercard and Visa, with either auth method, are offered, and the same limits apply to
     * the readiness check and to payment.
     */
    private fun cardPaymentMethod() = JSONObject()
        .put("type", "CARD")
        .put("parameters", JSONObject()
            .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
            .put("allowedCardNetworks", JSONArray().put("MASTERCARD").put("VISA")))
}
