package misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.kostas.iqtaxi.MapActivity;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the payment's call id and amounts in static fields between payForCall and
 * onActivityResult, so only the most recent payment can be reported.
 */
public class PaypalNew {

    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

    static Context p_context;
    static String p_call_id;
    static String p_driver_id;
    static BigDecimal p_netPrice;
    static BigDecimal p_tipPercentage;




    /**
     * The client id and environment follow paypalLive. The shared config must be set before the
     * service is started with it.
     */
    public static void StartPaypalService(Activity context, String paypalMerchantName, String paypalVendorID, String paypalVendorIDLive, boolean paypalLive){

        Log.i("IQTaxi","paypalVendorID: "+paypalVendorID);
        Log.i("IQTaxi","paypalVendorIDLive: "+paypalVendorIDLive);
        Log.i("IQTaxi","paypalLive: "+paypalLive);


        MapActivity.paypal_config.merchantName(paypalMerchantName);
        MapActivity.paypal_config.clientId((paypalLive ? paypalVendorIDLive : paypalVendorID));
        MapActivity.paypal_config.environment((paypalLive ? "live" : "sandbox"));

        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, MapActivity.paypal_config);
        context.startService(intent);

    }




    /**
     * tipPercentage is treated as a fraction: price 12.5 with 0.1 gives a tip of 1.25.
     */
    public static void payForCall (Activity context, String main_description, float price, float tipPercentage, String p_callId) {

        p_context= (Context) context;
        p_call_id= p_callId;

        String currencyCode = "";
        // Only "€" and "$" are mapped; any other symbol leaves the currency code empty.
        if (ServerSettingHandler.currency(context).equals("€"))
        {
            currencyCode = "EUR";
        }
        else if (ServerSettingHandler.currency(context).equals("$"))
        {
            currencyCode = "USD";
        }

        /*
        * BigDecimal - Immutable, arbitrary-precision signed decimal numbers.
        * A BigDecimal consists of an arbitrary precision integer unscaled value and a 32-bit integer scale.
        * If zero or positive, the scale is the number of digits to the right of the decimal point.
        * If negative, the unscaled value of the number is multiplied by ten to the power of the negation of the scale.
        * The value of the number represented by the BigDecimal is therefore (unscaledValue × 10-scale).
        */

        BigDecimal netPrice = new BigDecimal(String.format(Locale.US,"%.2f",price));
        // Both amounts are rounded to two decimals through formatted strings before becoming
        // BigDecimal.
        BigDecimal tipFloat = new BigDecimal(String.format(Locale.US,"%.2f",(netPrice.floatValue()*tipPercentage)));


        p_netPrice= netPrice;
        // This field holds the tip amount, not the percentage; onActivityResult relies on that.
        p_tipPercentage= tipFloat;

        /*
         * name          String    The name of the item purchased as a Payment. It is a restricted
         *                         ASCII <code>String</code>.
         * quantity      int       The number of items of this kind being purchased in this Payment. Must be greater than zero.
         * price         String    The price of a single citem. It is a restricted ASCII numeric <code>String</code>
         *                         (accepts zero, positive, and negative values).
         * currencyCode  String    The currency code for {@code price} and {@code tax}. It is a restricted ASCII {@code String}.
         * sku           String    The SKU or other type of ID for this item.
         */
        PayPalItem[] items =
                {
                        new PayPalItem("Call_" + p_callId,
                                1, netPrice, currencyCode,
                                p_callId),
                        new PayPalItem("Tip_" + p_callId,
                                1, tipFloat, currencyCode,
                                "tip_" + p_callId)
                };


        BigDecimal subTotal = PayPalItem.getItemTotal(items);
        BigDecimal shipping = new BigDecimal("0.00");
        BigDecimal tax = new BigDecimal("0.00");

        PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subTotal, tax);
        // Shipping and tax are zero, so the amount equals the item total: 12.50 + 1.25 = 13.75.
        BigDecimal amount = subTotal.add(shipping).add(tax);

        PayPalPayment payment = new PayPalPayment(amount, currencyCode, main_description,"sale");
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment.items(items).paymentDetails(paymentDetails));

        Log.i("IQTaxi", "netPrice: "+netPrice);
        Log.i("IQTaxi", "tipPercentage: "+tipFloat);
        Log.i("IQTaxi", "price: "+price);
        Log.i("IQTaxi", "tipFloat: "+tipPercentage);

        // The result returns to the calling activity, which hands it to onActivityResult below.
        context.startActivityForResult(intent, REQUEST_CODE_PAYMENT);

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_PAYMENT is handled. The static fields set by the last payForCall
        // supply the amounts.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        JSONObject paymentDetail = confirm.toJSONObject();

                        Log.i("paymentExample", confirm.toJSONObject().toString(4));
                        // The subtotal is rebuilt from the stored amounts and matches the item
                        // total sent to PayPal.
                        BigDecimal subtotal = p_netPrice.add(p_tipPercentage);


                        JSONObject items_json_object = new JSONObject();
                        try {
                            items_json_object.put("Tip_" + p_call_id, p_tipPercentage);
                            items_json_object.put("Call_" + p_call_id, p_netPrice);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject full_items_json_object = new JSONObject();
                        try {
                            full_items_json_object.put("confirmation", paymentDetail);
                            full_items_json_object.put("tax", 0);
                            full_items_json_object.put("subtotal", subtotal);
                            full_items_json_object.put("items",(JSONObject) items_json_object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sends the confirmation together with the "items" object that
                        // PaySuccess.save parses.
                        PaySuccess.save(p_context, UserProfileHandler.mobile(p_context), full_items_json_object.toString(),p_call_id);


                    } catch (JSONException e) {
                        Log.i("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("paymentExample", "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    public static void onDestroy(Activity context) {
        // Stops the service started in StartPaypalService.
        context.stopService(new Intent(context, PayPalService.class));
    }

}
