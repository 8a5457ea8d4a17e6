/*
 * Builds the Google Pay payments client and the JSON requests it consumes. getBaseRequest supplies
 * the API version fields, and getBaseCardPaymentMethod adds the card type, auth methods and
 * networks. getIsReadyToPayRequest uses only that card method. getPaymentDataRequest adds the
 * gateway tokenization spec, the transaction info and the merchant name from the cinema. Both
 * public request builders wrap their result in an Optional that is empty if any JSONException is
 * thrown.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Cinema

import android.app.Activity
import android.content.Context

import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

import java.util.Locale
import java.util.Optional

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  Class for Google pay
 */
class A1PaymentUtils {
    /**
     * The activity must not be null, because the !! on the client call throws before any client is
     * returned.
     */
    fun createPaymentsClient(activity: Activity?): PaymentsClient {

        val walletOptions: Wallet.WalletOptions

        // Only the exact resource value "true" selects the test environment; any other value
        // selects production.
        if (activity?.getString(R.string.debugMode) == "true")  //Are we in debug mode
            walletOptions = Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build() else
            walletOptions = Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build()

        return Wallet.getPaymentsClient(activity!!, walletOptions)
    }

    /**
     * Each call returns a fresh object, so fields added by one request never leak into another.
     */
    private fun getBaseRequest(): JSONObject {
        return JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
    }

    /**
     * Only asks whether card payment is supported, so it leaves out the tokenization spec and
     * transaction details that the payment request carries.
     */
    fun getIsReadyToPayRequest(): Optional<JSONObject> {

        return try {
            val isReadyToPayRequest = getBaseRequest()
            isReadyToPayRequest.put("allowedPaymentMethods", JSONArray().put(getBaseCardPaymentMethod()))
            Optional.of(isReadyToPayRequest)
        } catch (e: JSONException) {
            // A JSONException from any put gives an empty Optional instead of propagating to the
            // caller.
            Optional.empty<JSONObject>()
        }

    }

    // Gateway tokenization specification
    private fun getGatewayTokenizationSpecification(context: Context): JSONObject {

        // The anonymous subclasses fill themselves in their init blocks, giving
        // {"type":"PAYMENT_GATEWAY","parameters":{"gateway":…,"gatewayMerchantId":…}} with both
        // values read from string resources.
        return object : JSONObject() {
            init {
                put("type", "PAYMENT_GATEWAY")
                put("parameters", object : JSONObject() {
                    init {
                        put("gateway", context.resources.getString(R.string.gateway))
                        put("gatewayMerchantId", context.resources.getString(R.string.merchantID))
                    }
                })
            }
        }
    }

    private fun getAllowedCardNetworks(): JSONArray {

        return JSONArray()
                .put("MASTERCARD")
                .put("VISA")
    }

    private fun getAllowedCardAuthMethods(): JSONArray {

        return JSONArray()
                .put("PAN_ONLY")
                .put("CRYPTOGRAM_3DS")
    }

    /**
     * Shared by both request builders; each call builds new arrays and objects.
     */
    private fun getBaseCardPaymentMethod(): JSONObject {

        val jBaseCardPaymentMethod = JSONObject()
        jBaseCardPaymentMethod.put("type", "CARD")

        val jParameters = JSONObject()
        jParameters.put("allowedAuthMethods", getAllowedCardAuthMethods())
        jParameters.put("allowedCardNetworks", getAllowedCardNetworks())
        jBaseCardPaymentMethod.put("parameters", jParameters)

        return jBaseCardPaymentMethod
    }

    /**
     * Starts from a fresh base method, so the tokenization spec is added only to the payment data
     * request and never to the readiness check.
     */
    private fun getCardPaymentMethod(context: Context): JSONObject {

        val cardPaymentMethod: JSONObject = getBaseCardPaymentMethod()
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification(context))

        return cardPaymentMethod
    }

    private fun getTransactionInfo(activity: A1Activity, price: String): JSONObject {

        val jTransactionInfo = JSONObject()
        // The price arrives already formatted as a string, because the request expects a decimal
        // string rather than a number.
        jTransactionInfo.put("totalPrice", price)
        jTransactionInfo.put("totalPriceStatus", "FINAL")
        jTransactionInfo.put("countryCode", activity.getString(R.string.countryCode))
        jTransactionInfo.put("currencyCode", activity.getString(R.string.currency))
        jTransactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE")

        return jTransactionInfo
    }

    private fun getMerchantInfo(cinema: A1Cinema): JSONObject {

        return JSONObject().put("merchantName", cinema.name)
    }

    fun getPaymentDataRequest(priceDouble: Double, cinema: A1Cinema, context: Context, activity: A1Activity): Optional<JSONObject> {

        // Locale.ENGLISH fixes a period as the decimal separator whatever the device locale, with
        // two places: 12.5 becomes "12.50" and 9.999 rounds to "10.00".
        val price = String.format(Locale.ENGLISH, "%.2f", priceDouble)

        return try {
            val jPaymentDataRequest = getBaseRequest()
            jPaymentDataRequest.put("allowedPaymentMethods", JSONArray().put(getCardPaymentMethod(context)))
            jPaymentDataRequest.put("transactionInfo", getTransactionInfo(activity, price))
            jPaymentDataRequest.put("merchantInfo", getMerchantInfo(cinema))
            Optional.of<JSONObject>(jPaymentDataRequest)
        } catch (e: JSONException) {
            Optional.empty<JSONObject>()
        }

    }
}
