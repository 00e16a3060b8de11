/*
 * Reports a finished payment for a call to the server with a Volley GET. When
 * Service.isNewAPIAvailable reports true, it returns without doing anything. It shows
 * MapContainerFragment's shared loader while waiting. On a response it messages every driver in
 * MapContainerFragment.call_results_array with an item summary, then shows a thank-you dialog
 * whose OK button closes whichever pay dialogs are open. On a Volley error it shows a failure
 * dialog instead. The callbacks read and write static fields of both fragments, so the loader must
 * exist before save is called.
 */
package misc;

import PelteVex.Service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.CallsFragment;
import com.example.kostas.iqtaxi.MapContainerFragment;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gr.iqs.leadertaxi_client.R;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccess
{
      /**
       * A fresh queue is built from the given context on every save call.
       */
      static RequestQueue queue_request;

    public static void save (final Context context, final String client_phone, String payment_results_JSON_String, final String callId)
    {
        if(Service.isNewAPIAvailable(context)){
            return;
        }


        queue_request= Volley.newRequestQueue(context); // in activity
        queue_request.start();  // we start the query

        JSONObject parameters_json_object = new JSONObject();

        try
        {
            parameters_json_object.put("tp","pay");
            // Values are percent-encoded before they go into the JSON, because JsonParamsToString
            // joins them into the URL exactly as they are.
            parameters_json_object.put("cp", Uri.encode(client_phone));
            parameters_json_object.put("cid", Uri.encode(callId));
            parameters_json_object.put("json",Uri.encode(payment_results_JSON_String));
            parameters_json_object.put("calltype", "call");
            parameters_json_object.put("token", Uri.encode(UserProfileHandler.token(context)));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (parameters_json_object.toString()!=null)
        {
            MapContainerFragment.loader.setTitle(context.getResources().getString(R.string.sending_request));
            MapContainerFragment.loader.setMessage(context.getResources().getString(R.string.wait_while_loading2));
            MapContainerFragment.loader.show();

            // JSONObject key order is not fixed, so whichever key comes out first gets the "?":
            // "&tp=pay&cp=..." becomes "?tp=pay&cp=...".
            String parameters= JsonParamsToString.convertToString(parameters_json_object);
            parameters=parameters.replaceFirst("&", "?");  // place "?" in to an <String> of parameters in replace of first "&"

            // the url that we want
            String url = String.format(Locale.US, "%s%s",
                    ServerSettingHandler.web_server_url(context),
                    ServerSettingHandler.postfix_url(context)
            );
            // The URL is the web server address, then the postfix path, then the query string.
            url=url+parameters;

            // the query carries the user token, so it is left out of the log
            Log.i("IQTaxi", "payment() URL: "+url.replace(parameters, ""));



            // Volley calls both listeners on the main thread, so the loader and the dialogs are
            // touched directly.
            StringRequest stringRequest= new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {  // when we have response from server pars the response
                    Log.i("IQTaxi", "payment() response: "+response);
                    // The loader closes on success and on error alike, before anything else runs.
                    MapContainerFragment.loader.dismiss();
                    if (response.contains("OK")){

                    }

                    String items_list="";
                    String driver_ids_string="";
                    // Taxi numbers from the current call results are joined with commas, so 12 and
                    // 40 give "12,40". An empty list skips the driver message.
                    for(int n=0;n<MapContainerFragment.call_results_array.size();n++) {
                        if (n>0){
                            driver_ids_string +=",";
                        }
                        driver_ids_string += MapContainerFragment.call_results_array.get(n).getTaxi_no();
                    }

                    // send Pay message to Drivers
                    if (!driver_ids_string.equals("")) {

                        try  {
                            // Parsed from the raw payment JSON given to save, not from the encoded
                            // copy sent to the server. Its "items" object maps keys such as
                            // Call_<id> and Tip_<id> to amounts.
                            JSONObject paypal_json_obj = new JSONObject(payment_results_JSON_String);
                            JSONObject items_json = paypal_json_obj.getJSONObject("items");
                            Iterator<String> iterator = items_json.keys();
                            while(iterator.hasNext()){
                                String key = iterator.next();
                                try {
                                    Object value = items_json.get(key);
                                    // Only the text before the first underscore is kept, so
                                    // "Tip_57" with 1.50 gives the line "Tip:1.50" followed by the
                                    // user's currency.
                                    String key_split = key.split("_")[0];
                                    items_list += String.format(Locale.US, "%s:%s %s\n", key_split, value.toString(),UserProfileHandler.Currency(context));

                                }catch (JSONException exception){
                                    // A key whose value cannot be read is left out of the summary.
                                    continue;
                                }
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                            // A failure to parse the payment JSON or its items object replaces the
                            // whole summary with this fixed text, including any lines already
                            // built.
                            items_list="Completed Payment";
                        }

                        // The resource format takes the first name, the surname and the item
                        // summary, in that order.
                        String sms_to_driver=String.format(
                                Locale.US,
                                context.getString(R.string.payment_message_to_driver),
                                UserProfileHandler.fname(context),
                                UserProfileHandler.sname(context),
                                items_list
                                );


                        SendMessage.send_message(context,driver_ids_string,sms_to_driver);
                    }




                    // Not cancelable, so the pay screens close only through OK.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.payment))
                            .setMessage(context.getText(R.string.thank_you))
                            .setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (MapContainerFragment.pay_dialogFragment!=null){
                                        MapContainerFragment.pay_dialogFragment.dismiss();
                                        MapContainerFragment.payOptions.setVisibility(View.INVISIBLE);
                                    }
                                    if (CallsFragment.pay_dialogFragment!=null){
                                        // The checkbox is flipped before the CallsFragment pay
                                        // dialog closes. Each fragment is checked on its own, so
                                        // either dialog or both can be closed.
                                        CallsFragment.visible_or_not.setChecked(!CallsFragment.visible_or_not.isChecked());
                                        CallsFragment.pay_dialogFragment.dismiss();
                                    }

                                }
                            }).setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.i("IQTaxi", "payment() error: "+error);

                    MapContainerFragment.loader.dismiss();
                    // The failure dialog's OK only closes it, and any pay dialogs stay open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.payment))
                            .setMessage(context.getText(R.string.something_went_wrong))
                            .setNegativeButton((context.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            queue_request.add(stringRequest);
        }




    }

}
