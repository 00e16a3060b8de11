/*
 * Binds each past taxi call to a row of the calls list and wires up every action on that row:
 * repeating the call, rating, contacting the driver, paying, saving the pickup as a favourite
 * place, and marking the call's driver as blocked or favourite. getView formats the date, address,
 * destination, price and ratings. It then decides which buttons show, based on the call's result
 * text, the selected row, the user profile and server feature switches. Each driver lookup takes
 * one of two routes chosen by Service.isNewAPIAvailable: the DriversHandler service, or a Volley
 * GET whose CRLF- and tilde-separated text is parsed by hand. Payment runs through get_details,
 * the GetCallDetailsIF callbacks, pay and PerformPayment; marking runs through update_favorites,
 * dialogForUpdFav and get_blocked_fav, which reloads the marked-driver lists and restarts
 * CallsActivity with them.
 */
package Adapters;

import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Calls.CallStatusInfo;
import PelteVex.Models.Calls.CallStatusInfoResult;
import PelteVex.Models.DriverInfo;
import PelteVex.Models.Drivers.DriversFromCallResult;
import PelteVex.Models.Drivers.MarkDriverRequest;
import PelteVex.Models.Drivers.MarkedDriverInfo;
import PelteVex.Models.Drivers.MarkedDriversResult;
import PelteVex.Models.Drivers.RestrictType;
import PelteVex.Models.Payments.ClientPaymentInfoResult;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.CallsActivity;
import com.example.kostas.iqtaxi.CallsFragment;
import com.example.kostas.iqtaxi.MapActivity;
import com.example.kostas.iqtaxi.MapContainerFragment;
import com.example.kostas.iqtaxi.NavigationDrawerFragment;
import com.example.kostas.iqtaxi.Payments.PaymentsWebView;
import com.example.kostas.iqtaxi.RateDialogFragment;
import com.google.android.gms.maps.model.LatLng;

import definitions.CallDataHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gr.iqs.leadertaxi_client.R;

import interfaces.GetCallDetailsIF;

import java.util.ArrayList;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;

import objects.Call;
import objects.Driver;
import objects.Favorite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.GetCallDetailsTask;

/**
 * Adapter for the calls list whose rows carry their own action buttons; it also acts as the
 * GetCallDetailsIF listener for the payment lookup that get_details starts. Most working state
 * sits in package-private fields that getView sets and that click and network callbacks read
 * later. A value seen inside a callback therefore reflects whichever row or dialog last touched
 * that field.
 */
public class CallsAdapter extends ArrayAdapter implements GetCallDetailsIF {
    /**
     * The same list object handed to the ArrayAdapter superclass, so positions here match the
     * adapter's own count and getItem order.
     */
    private ArrayList<Call> calls;
    private Activity custom_context;
    /**
     * Filled by get_blocked_fav and forwarded under the "fav" key when the calls screen is
     * relaunched; getView resets it to an empty list on every row it binds.
     */
    ArrayList<String> favorites_taxis;
    /**
     * Driver ids of favourite marks, rebuilt by get_blocked_fav and forwarded under
     * "favorite_drivers".
     */
    ArrayList<Integer> driver_ids;
    /**
     * Driver ids of block marks, rebuilt by get_blocked_fav and forwarded under "blocked_drivers".
     */
    ArrayList<Integer> driver_ids_blocked;
    /**
     * Created lazily on the first getView and kept for the adapter's lifetime.
     */
    RequestQueue favorites_request;
    /**
     * Plain taxi numbers of blocked drivers, forwarded under "block"; like favorites_taxis, it is
     * reset to an empty list in every getView and rebuilt by get_blocked_fav.
     */
    ArrayList<String> blocked_taxis;
    /**
     * Starts as the constructor's blocked list; get_blocked_fav replaces it with taxi numbers that
     * carry the shift suffix, forwarded under "full_block".
     */
    ArrayList<String> blocked;
    /**
     * Queue used by the legacy branch of get_blocked_fav. getView creates it on its first run, and
     * the dialog path that leads to get_blocked_fav always starts from a row button, so the queue
     * exists by then.
     */
    RequestQueue blocked_request;
    View current_view;
    /**
     * Read from the user profile only while the selected row is being bound. It is null until the
     * profile holds the key, and it keeps its last value across rows and calls when the key is
     * absent.
     */
    Boolean allow_fav_drivers;
    ArrayList<String> favorites;
    /**
     * Taxi identifier cut from the call's result text each time a block or favourite dialog opens.
     * It forms the required alias prefix and selects the driver when a call has several.
     */
    String driverIDstring;
    /**
     * Mark type per row, indexed by adapter position like calls: 10 means the call's driver is
     * already blocked and 11 means already favourite. getView uses this to choose icons and to
     * disable the matching button.
     */
    ArrayList<Integer> type_rate;
    /**
     * Price text of the row being bound. It is shared across rows, so it is recomputed at the top
     * of each getView before the price label and the pay-button check read it.
     */
    String final_price_string;
    /**
     * Queue for driver lookups. The rate and contact buttons replace it with a new queue on some
     * paths, after which later lookups also go to the newer queue.
     */
    private RequestQueue queue_request;
    /**
     * Refreshed from the default preferences on every getView.
     */
    SharedPreferences shared_preferences;
    double dest_lat = 0.0;
    double dest_lng = 0.0;





    
    /**
     * Keeps references to the caller's lists rather than copies, so later getView calls see any
     * changes the caller makes to them. types needs an entry for every position that a row or its
     * buttons can reach. Each alias list must be at least as long as its id list, because the
     * lookups index the two in step.
     */
    public CallsAdapter(Activity context, int resource, ArrayList<Call> objects, ArrayList<String> blocked_list, ArrayList<String> favorites_list, ArrayList<Integer> types,ArrayList<String> alias_fav,ArrayList<String> alias_blocked, ArrayList<Integer> ids_fav,ArrayList<Integer> ids_blocked) {

        // Passing objects to the superclass makes getCount and view recycling follow the same list
        // that calls points to.
        super(context, resource, objects);
        calls = objects;
        custom_context = context;
        blocked=blocked_list;
        favorites = favorites_list;
        type_rate = types;
        this.ids_blocked=ids_blocked;
        this.ids_fav=ids_fav;
        this.alias_blocked=alias_blocked;
        this.alias_fav=alias_fav;
    }


    String block_comments;
    /**
     * Fields of the most recently opened block or favourite dialog. Each dialog overwrites them
     * when it opens, and the asynchronous lookups and save handlers read them back from here.
     */
    EditText ed,ed_name;
    /**
     * ids_blocked and alias_blocked are parallel: the alias at index i belongs to the driver id at
     * index i, and the same holds for ids_fav and alias_fav.
     */
    ArrayList<Integer> ids_blocked;
    ArrayList<Integer> ids_fav;
    ArrayList<String> alias_blocked;
    ArrayList<String> alias_fav;


    /**
     * Builds one row: it computes the price, date and rating text, decides button visibility, and
     * attaches a fresh set of click listeners on every call. A recycled view therefore never keeps
     * handlers bound to the call it showed before. The listeners capture call and position from
     * this invocation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lower-cased so that the dd, mm and yyyy tokens replaced during date formatting also
        // match a setting written in capitals; for example DD/MM/YYYY becomes dd/mm/yyyy.
        String date_order = ServerSettingHandler.dateFormat(getContext()).toLowerCase();
        final Call call = calls.get(position);
        Log.i("IQTaxi", String.valueOf(position));
        Boolean success = true;

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // A Volley queue is created on the first getView and reused afterwards. The rating and
        // block lookups that the old API uses are added to this queue.
        if (queue_request == null)
            queue_request = Volley.newRequestQueue(getContext());

        // Remembers the view passed in for recycling; it is null when no view is available to
        // reuse.
        current_view = convertView;
        View view = convertView;
        LayoutInflater layoutInflater;

        TextView call_price,call_date,call_pick_up,call_taxis, call_rating ;


        String full_address;
        String destination;

        // Inflates a new row only when there is nothing to recycle; a recycled view is fully
        // rebound below.
        if (view == null) {
            layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.call_row_full_screen, parent, false);
        }




        // The result text drives three things: whether the call counts as completed for the action
        // buttons, the taxi identifier used by the block and favourite dialogs, and the taxis
        // label.
        String result = call.getResult();
        Log.i("RESULT", result);
        final String payment = call.getPayment();

        // Three price sources, in order: a JSON payment record holding an amount, any other
        // non-empty payment text shown verbatim, and otherwise the estimated cost.
        if (payment.contains("amount") && !payment.equalsIgnoreCase("")){
            JSONObject payment_json ;
            try {
                // getDouble throws when tips or amountTotal is missing or not numeric, which sends
                // the row to the no-payment-info text in the catch.
                payment_json = new JSONObject(payment);
                double tips = payment_json.getDouble("tips");
                double price = payment_json.getDouble("amountTotal");
                Log.i("IQTaxi", "payment_json22: " + price + tips);
                double tips_percentage;

                // Guards the percentage against a zero total. For example, tips of 2 on a total of
                // 20 give 10, while a total of 0 yields 0 instead of a division by zero.
                if (price != 0 )
                    tips_percentage = tips / price * 100;
                else
                    tips_percentage = 0;
                String tips_precentage_string = String.format(Locale.US, "%.0f", tips_percentage);



                // Shows the total in bold with the profile currency after it, using two decimals
                // in US format, so 12.5 becomes 12.50 followed by the currency inside the bold
                // tag.
                final_price_string = String.format(Locale.US, " <b>%.2f%s</b>", price,
                        UserProfileHandler.Currency(getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
                final_price_string = getContext().getString(R.string.no_payment_info);
            }
        }
        else if (!payment.contains("amount") && !payment.equalsIgnoreCase(""))
        {
            // Payment text that is not an amount record is displayed exactly as the server sent
            // it.
            final_price_string = payment;
        }
        else if (call.getEstimatedCost() == 0.00 || call.getEstimatedCost() == -1.00) {
            // An estimate of exactly 0 or -1 is treated as unknown and shown as a dash. Further
            // down, the pay button is enabled only for rows whose price text is this dash.
            final_price_string = "-";
        }
        else {
            // With no payment at all, the estimate is shown in the same bold two-decimal form; for
            // example 8.5 becomes 8.50 plus the currency.
            final_price_string = String.format(Locale.US, " <b>%.2f%s</b>",call.getEstimatedCost(), UserProfileHandler.Currency(getContext()));
        }


        call_date = (TextView) view.findViewById(R.id.call_date);
        call_pick_up = (TextView) view.findViewById(R.id.call_pick_address);
        TextView call_custom_roadno = (TextView) view.findViewById(R.id.call_custom_roadno);

        TextView text_destination = (TextView) view.findViewById(R.id.call_destination);

        call_taxis = (TextView) view.findViewById(R.id.call_taxis);
        call_price = (TextView) view.findViewById(R.id.call_price);
        call_rating = (TextView) view.findViewById(R.id.call_rating);
        ImageView swipe_but = (ImageView) view.findViewById(R.id.swipe_but);
        LinearLayout buttons_bar = (LinearLayout) view.findViewById(R.id.call_row_buttons);
        RelativeLayout call_more_but = (RelativeLayout) view.findViewById(R.id.call_row_more);
        // Looked up inside the more-button container rather than in the whole row.
        final ImageView call_more_big_but = (ImageView) call_more_but.findViewById(R.id.call_row_more_icons);

        // A row counts as completed when its result text is non-empty, contains none of the four
        // listed cancellation markers and holds at least one digit. For example, 57 passes, while
        // an empty result or one containing CANCEL fails. The selected-row branch further down can
        // override this.
        if (call.getResult().length() != 0 && !call.getResult().contains("Cancelled") &&
                !call.getResult().contains("ΑΚΥΡΩΣΗ") &&
                !call.getResult().contains("Ακύρωση") && !call.getResult().contains("CANCEL")
                && call.getResult().matches(".*\\d+.*")) {

            buttons_bar.setVisibility(View.VISIBLE);
            call_more_but.setVisibility(View.VISIBLE);
        }
        else {
            buttons_bar.setVisibility(View.INVISIBLE);
            call_more_but.setVisibility(View.INVISIBLE);

        }
        ImageView call_repeat = (ImageView) view.findViewById(R.id.call_row_repeat_call);
        ImageView call_rate = (ImageView) view.findViewById(R.id.call_row_rate_call);
        ImageView call_pay = (ImageView) view.findViewById(R.id.call_row_pay_call);
        ImageView call_contact = (ImageView) view.findViewById(R.id.call_row_contact_driver);
        ImageView call_add_favorite = (ImageView) view.findViewById(R.id.call_row_favorite_call);

        ImageView block_button = (ImageView) view.findViewById(R.id.blocked);
        ImageView add_favorite_button = (ImageView) view.findViewById(R.id.favorite);



        // Created lazily and reused for the adapter's lifetime.
        if (favorites_request == null)
            favorites_request = Volley.newRequestQueue(getContext());
        // Cleared on every row bind, so it only gets content from get_blocked_fav's later rebuild.
        favorites_taxis = new ArrayList<>();

        // Created once; its existence is what lets the legacy branch of get_blocked_fav queue its
        // request.
        if (blocked_request == null) {
            blocked_request = Volley.newRequestQueue(getContext());
            blocked_request.start();
        }
        blocked_taxis = new ArrayList<>();


        // Opens the block dialog for this row's driver. The dialog prefills an alias, requires a
        // comment, and on save marks the driver with type 10 through update_favorites.
        block_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The dialog opens only while completed_get_blocked is true; both flags start
                // true.
                if (completed_get_blocked) {
                    final AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext(), R.style.DialogeTheme);

                    LayoutInflater factory = LayoutInflater.from(getContext());

                    // Inflated without a parent because the builder attaches it as the dialog's
                    // content.
                    final View textEntryView = factory.inflate(R.layout.custom_favblock, null);

                    adb.setView(textEntryView);

                    // ed is the comment field and ed_name the alias field; assigning the shared
                    // fields here is what lets the later callbacks reach this dialog's inputs.
                    ed = (EditText)textEntryView.findViewById(R.id.com3);

                    ed_name=(EditText)textEntryView.findViewById(R.id.com);






                    final TextView edit = (TextView)textEntryView.findViewById(R.id.edit3);
                    TextView text = (TextView)textEntryView.findViewById(R.id.text1);
                    // btnOK is labelled exit and only closes the dialog, while btnCancel is
                    // labelled save and performs the block. The variable names follow the layout
                    // ids, not the roles.
                    final Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                    final Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);

                    btnCancel.setText(R.string.save);
                    btnOK.setText(R.string.exit);
                    Log.i("res1",result.split(" ")[0]);
                    // Takes the second space-separated token of the result when there is one,
                    // otherwise the first; for example "X 57" gives 57 and a bare "57" also gives
                    // 57.
                    driverIDstring = (result.split(" ")[0]);
                    if(result.split(" ").length>1){
                        Log.i("res2", result.split(" ")[1]);
                        driverIDstring=result.split(" ")[1];
                    }

                    // Collects this call's drivers for the alias prefill; whichever lookup branch
                    // runs below fills it.
                    final ArrayList<Driver> drivers = new ArrayList<>();

                    // Takes the service-handler route when the new API is available and the
                    // hand-built GET request otherwise. Every driver lookup in this file makes the
                    // same choice.
                    if (Service.isNewAPIAvailable(getContext())){
                        DriversHandler.sharedInstance(getContext()).getDriversFromCall(Integer.parseInt(call.getCallID()), new BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response>() {
                            @Override
                            public void onResultReady(DriversFromCallResult.DriverFromCall_Response driverFromCall_response, int call, int function_no) {



                                Boolean canBeRated;
                                // Within this callback, the int parameter named call hides the
                                // row's Call object.
                                DriverInfo[] driver_infos = driverFromCall_response.getDriverInfos();

                                for (DriverInfo driver_info : driver_infos) {
                                    Driver driver;
                                    // A driver can still be rated only when their rate for this
                                    // specific call is not above zero; a stored 4 gives false,
                                    // while 0 gives true.
                                    canBeRated = !(driver_info.getRateForSpecificCall() > 0);

                                    // The name is stored as last name then first name, and both
                                    // averages are rounded to one decimal by roundAvoid; for
                                    // example 4.26 becomes 4.3.
                                    driver = new Driver(String.valueOf(driver_info.getDriverId())
                                            , driver_info.getLastname() + " "+ driver_info.getFirstname()
                                            , String.valueOf(driver_info.getTaxiNo())
                                            , String.valueOf(roundAvoid(driver_info.getAvgRateDrv(),1))
                                            , String.valueOf(roundAvoid(driver_info.getAvgRateTaxi(),1))
                                            , canBeRated);

                                    drivers.add(driver);
                                }


                                // Checks this row's rendered taxis label, which holds the result
                                // text. For a cancelled call it shows a one-button notice instead
                                // of prefilling.
                                if (call_taxis.getText().toString().contains("Cancelled")) {

                                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                    LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();
                                    View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                    adb.setView(textEntryView);

                                    TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                    textview.setText(R.string.alert);
                                    textview = (TextView) textEntryView.findViewById(R.id.msg);
                                    textview.setText(getContext().getResources().getString(R.string.call_not_available_for_block));
                                    textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                    Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                    Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                    btnOK.setText(getContext().getResources().getText(R.string.ok));
                                    // Only the OK button is used for this notice, so the second
                                    // button is removed from the layout.
                                    btnCancel.setVisibility(View.GONE);

                                    final AlertDialog alert = adb.create();

                                    btnOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });

                                    alert.show();

                                } else if (drivers.size() > 0) {


                                    // Only the call's first driver is matched against the marked
                                    // lists.
                                    int current_driver_id=Integer.parseInt(drivers.get(0).getId());
                                    // Favourite aliases are searched first and blocked ones
                                    // second. If the same driver id appears in both lists, the
                                    // blocked alias is the one left in the field.
                                    if(ids_fav!=null) {
                                        for (int i = 0; i < ids_fav.size(); i++) {
                                            if (current_driver_id == ids_fav.get(i)) {
                                                ed_name.setText(alias_fav.get(i));
                                                break;
                                            }
                                        }
                                    }

                                    if(ids_blocked!=null) {
                                        for (int i=0; i<ids_blocked.size(); i++){
                                            if (current_driver_id == ids_blocked.get(i)){
                                                ed_name.setText(alias_blocked.get(i));
                                                break;
                                            }
                                        }
                                    }



                                }

                            }

                            @Override
                            public boolean onFailure(String error_code, String error_description, int function_no) {

                                // Dismisses the shared loader and shows a generic error toast; the
                                // block dialog that started this lookup is left as it is.
                                MapContainerFragment.loader.dismiss();

                                Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                                // Leaves the return value to the base listener's own failure
                                // handling.
                                return super.onFailure(error_code, error_description, function_no);
                            }
                        });

                    }
                    else {
                        // Legacy lookup: the rate endpoint with action get returns the drivers who
                        // took part in the call. The request carries the encoded token and email
                        // plus the call id.
                        JSONObject jsonObjectToServer = new JSONObject();

                        try {
                            jsonObjectToServer.put("calltype", "rate");
                            jsonObjectToServer.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                            jsonObjectToServer.put("callid", call.getCallID());
                            jsonObjectToServer.put("email", Uri.encode(UserProfileHandler.email(getContext())));
                            // The action verb specifies the action
                            jsonObjectToServer.put("action", "get");
                        } catch (JSONException e) {
                            // A put failure is only logged; the request still goes out with
                            // whatever keys were added before the failure.
                            e.printStackTrace();
                        }

                        // We send the request of get the drivers for rating
                        if (jsonObjectToServer.toString() != null) {

                            // The first ampersand becomes a question mark, so the key-value pairs
                            // form the query string appended to the base and postfix URL.
                            String paramString = JsonParamsToString.convertToString(jsonObjectToServer).replaceFirst("&", "?");

                            final String url =
                                    String.format(Locale.US,
                                            "%s%s", ServerSettingHandler.web_server_url(getContext()),
                                            ServerSettingHandler.postfix_url(getContext())) + paramString;

                            // Only the part before the question mark is logged, so the token and
                            // email in the query are not written to the log.
                            Log.i("IQTaxi", "Rating get URL: " + url.split("\\?")[0]);

                            StringRequest postRequest = new StringRequest(
                                    Request.Method.GET,
                                    url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.i("IQTaxi",
                                                    "post response: " + response);
                                            // A usable reply contains OK. It is split on CRLF, the
                                            // first line is skipped as the status line, and every
                                            // later non-empty line describes one driver.
                                            if (response.contains("OK")) {
                                                String[] fields;
                                                String[] split_data = response.split("\\r\\n");
                                                Log.i("IQTaxi", "confirmed data is size: " + split_data.length);

                                                for (int i = 1; i < split_data.length; i++) {
                                                    Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, split_data[i]));

                                                    if (!split_data[i].isEmpty()) {
                                                        // Each driver line is tilde-separated in the order
                                                        // id, name, taxi number, driver rating, taxi rating,
                                                        // matching the Driver constructor arguments.
                                                        fields = split_data[i].split("~");

                                                        if (fields.length > 0) {
                                                            Driver driver = new Driver(fields[0], fields[1], fields[2], fields[3], fields[4]);


                                                            drivers.add(driver);
                                                        }
                                                    }
                                                }
                                            }

                                            // Applies the same cancelled-call notice and alias
                                            // prefill as the service route, this time to the
                                            // legacy reply.
                                            if (call_taxis.getText().toString().contains("Cancelled")) {

                                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                                LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();
                                                View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                                adb.setView(textEntryView);

                                                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                                textview.setText(R.string.alert);
                                                textview = (TextView) textEntryView.findViewById(R.id.msg);
                                                textview.setText(getContext().getResources().getString(R.string.call_not_available_for_block));
                                                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                                Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                                Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                                btnOK.setText(getContext().getResources().getText(R.string.ok));
                                                btnCancel.setVisibility(View.GONE);

                                                final AlertDialog alert = adb.create();

                                                btnOK.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alert.dismiss();
                                                    }
                                                });

                                                alert.show();

                                            } else if (drivers.size() > 0) {
                                                // Here too the first listed driver decides the
                                                // prefill, and a blocked alias overrides a favourite
                                                // one on a shared id.
                                                int current_driver_id=Integer.parseInt(drivers.get(0).getId());
                                                if(ids_fav!=null) {
                                                    for (int i = 0; i < ids_fav.size(); i++) {
                                                        if (current_driver_id == ids_fav.get(i)) {
                                                            ed_name.setText(alias_fav.get(i));
                                                            break;
                                                        }
                                                    }
                                                }

                                                if(ids_blocked!=null) {
                                                    for (int i=0; i<ids_blocked.size(); i++){
                                                        if (current_driver_id == ids_blocked.get(i)){
                                                            ed_name.setText(alias_blocked.get(i));
                                                            break;
                                                        }
                                                    }
                                                }




                                            }

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.i("IQTaxi", "post response error: " + error);

                                            MapContainerFragment.loader.dismiss();

                                            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );

                            // Caching is switched off so that every lookup reaches the server
                            // instead of replaying an earlier reply.
                            postRequest.setShouldCache(false);

                            // Add the request to the RequestQueue.
                            queue_request.add(postRequest);

                        }
                    }




                    // Runs straight after the lookup is sent, without waiting for its reply, so
                    // the dialog opens immediately. The reply may fill in an alias while the
                    // dialog is already showing.
                    if (!call_taxis.getText().toString().contains("Cancelled")) {

                        // An empty alias field is seeded with the taxi identifier and an
                        // underscore, for example 57_.
                        if (ed_name.getText().length() == 0)
                            ed_name.setText(driverIDstring + "_");

                        // Moves the caret to the end so that typing continues after the prefix.
                        Selection.setSelection(ed_name.getText(), ed_name.getText().length());

                        // Keeps the alias anchored to the taxi-identifier prefix while the user
                        // edits it.
                        ed_name.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // If an edit breaks the prefix, the text is reset to just the
                                // prefix: with 57_, deleting the underscore leaves 57, which is
                                // replaced by 57_. The reset triggers this watcher again, but the
                                // new text passes the check, so it stops after one round.
                                if (!s.toString().startsWith(driverIDstring + "_")) {
                                    ed_name.setText(driverIDstring + "_");
                                    Selection.setSelection(ed_name.getText(), ed_name.getText().length());

                                }
                            }
                        });


                        // Type 11 means the driver is already a favourite, so the dialog shows the
                        // favourite-specific block message.
                        if (type_rate.get(position) == 11)
                            text.setText(R.string.block_alert_fav);
                        else
                            text.setText(R.string.block_alert);
                        // The dialog is shown before its button listeners are attached. Both
                        // listeners are set within this same click handler, before any further
                        // input can be handled.
                        final AlertDialog alert = adb.create();
                        alert.show();

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A block requires a comment. With an empty field the dialog stays
                                // open, the field takes focus, the keyboard is requested and an
                                // inline error is set.
                                if (ed.getText().toString().length() == 0) {
                                    ed.requestFocus();
                                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
                                    ed.setError("Fill this field");
                                } else {




                                    //Check what is the ID of the driver a user wants to block
                                    if (Service.isNewAPIAvailable(getContext())) {
                                        // Drivers are fetched again at save time, so the block
                                        // uses the server's current list rather than the prefill
                                        // result.
                                        DriversHandler.sharedInstance(getContext()).getDriversFromCall(Integer.parseInt(call.getCallID()), new BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response>() {
                                            @Override
                                            public void onResultReady(DriversFromCallResult.DriverFromCall_Response driverFromCall_response, int call, int function_no) {


                                                Boolean canBeRated;
                                                DriverInfo[] driver_infos = driverFromCall_response.getDriverInfos();

                                                for (DriverInfo driver_info : driver_infos) {
                                                    Driver driver;
                                                    canBeRated = !(driver_info.getRateForSpecificCall() > 0);

                                                    driver = new Driver(String.valueOf(driver_info.getDriverId())
                                                            , driver_info.getLastname() + " " + driver_info.getFirstname()
                                                            , String.valueOf(driver_info.getTaxiNo())
                                                            , String.valueOf(roundAvoid(driver_info.getAvgRateDrv(), 1))
                                                            , String.valueOf(roundAvoid(driver_info.getAvgRateTaxi(), 1))
                                                            , canBeRated);

                                                    drivers.add(driver);
                                                }

                                                // If the call has no drivers, or the alias is empty,
                                                // nothing is saved and the not-available notice
                                                // appears instead.
                                                if (drivers.size() > 0) {
                                                    int i = 0;

                                                    String new_alias;
                                                    if(ed_name.getText()!=null){
                                                        new_alias=ed_name.getText().toString();
                                                    }
                                                    else{
                                                        new_alias="";
                                                    }
                                                    if(new_alias.length()!=0) {
                                                        // With several drivers, the one whose taxi number
                                                        // equals the identifier from the result text is
                                                        // chosen, ignoring case; for taxis 12 and 57 and
                                                        // identifier 57, index 1 is used. With no match, or
                                                        // with a single driver, index 0 is used.
                                                        if (drivers.size() > 1) {
                                                            for (int j = 0; j < drivers.size(); j++) {
                                                                if (driverIDstring.equalsIgnoreCase(drivers.get(j).getTaxi_num())) {
                                                                    i = j;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // Type 10 records a block; the comment comes from
                                                        // the comment field and the alias from the alias
                                                        // field.
                                                        update_favorites(Integer.parseInt(drivers.get(i).getId()), update_request, 10, ed.getText().toString(),new_alias);
                                                    }
                                                    else{
                                                        new AlertDialog.Builder(getContext())
                                                                .setTitle("")
                                                                .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                                .setNegativeButton(getContext().getString(R.string.ok),
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                                                dialoginterface.dismiss();
                                                                            }
                                                                        })
                                                                .setCancelable(false)
                                                                .create()
                                                                .show();
                                                    }
                                                } else {
                                                    // The OK handler is empty, but an AlertDialog button
                                                    // still closes the dialog after its listener runs.
                                                    new AlertDialog.Builder(getContext())
                                                            .setTitle("")
                                                            .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                            .setNegativeButton(getContext().getString(R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialoginterface, int i) {
                                                                        }
                                                                    })
                                                            .setCancelable(false)
                                                            .create()
                                                            .show();

                                                }

                                            }

                                            @Override
                                            public boolean onFailure(String error_code, String error_description, int function_no) {

                                                MapContainerFragment.loader.dismiss();

                                                Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                                                return super.onFailure(error_code, error_description, function_no);
                                            }
                                        });

                                    } else {
                                        // A new queue is made for each save; it carries the update
                                        // request that update_favorites sends once this lookup
                                        // returns.
                                        update_request = Volley.newRequestQueue(getContext());
                                        update_request.start();

                                        // A fresh list for this save, separate from the prefill
                                        // list created when the dialog opened.
                                        final ArrayList<Driver> drivers = new ArrayList<>();

                                        JSONObject jsonObjectToServer = new JSONObject();

                                        try {
                                            jsonObjectToServer.put("calltype", "rate");
                                            jsonObjectToServer.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                                            jsonObjectToServer.put("callid", call.getCallID());
                                            jsonObjectToServer.put("email", Uri.encode(UserProfileHandler.email(getContext())));
                                            // The action verb specifies the action
                                            jsonObjectToServer.put("action", "get");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // We send the request of get the drivers for rating
                                        if (jsonObjectToServer.toString() != null) {

                                            String paramString = JsonParamsToString.convertToString(jsonObjectToServer).replaceFirst("&", "?");

                                            final String url =
                                                    String.format(Locale.US,
                                                            "%s%s", ServerSettingHandler.web_server_url(getContext()),
                                                            ServerSettingHandler.postfix_url(getContext())) + paramString;

                                            Log.i("IQTaxi", "Rating get URL: " + url.split("\\?")[0]);



                                            StringRequest postRequest = new StringRequest(
                                                    Request.Method.GET,
                                                    url,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.i("IQTaxi",
                                                                    "post response: " + response);
                                                            // The driver list is built and the save happens only
                                                            // for a reply containing OK; any other reply ends
                                                            // the save without a message.
                                                            if (response.contains("OK")) {
                                                                String[] fields;
                                                                String[] split_data = response.split("\\r\\n");
                                                                Log.i("IQTaxi", "confirmed data is size: " + split_data.length);

                                                                for (int i = 1; i < split_data.length; i++) {
                                                                    Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, split_data[i]));

                                                                    if (!split_data[i].isEmpty()) {
                                                                        fields = split_data[i].split("~");

                                                                        if (fields.length > 0) {

                                                                            Driver driver = new Driver(fields[0], fields[1], fields[2], fields[3], fields[4]);
                                                                            drivers.add(driver);


                                                                        }
                                                                    }
                                                                }


                                                                // Same selection and save as the service route: an
                                                                // empty alias or no drivers shows the notice;
                                                                // otherwise the matching driver is blocked with type
                                                                // 10.
                                                                if (drivers.size() > 0) {
                                                                    int i = 0;
                                                                    String new_alias;
                                                                    if(ed_name.getText()!=null){
                                                                        new_alias=ed_name.getText().toString();
                                                                    }
                                                                    else{
                                                                        new_alias="";

                                                                    }
                                                                    if(new_alias.length()!=0) {
                                                                        if (drivers.size() > 1) {
                                                                            for (int j = 0; j < drivers.size(); j++) {
                                                                                if (driverIDstring.equalsIgnoreCase(drivers.get(j).getTaxi_num())) {
                                                                                    i = j;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                        update_favorites(Integer.parseInt(drivers.get(i).getId()), update_request, 10, ed.getText().toString(), new_alias);
                                                                    }
                                                                    else{
                                                                        new AlertDialog.Builder(getContext())
                                                                                .setTitle("")
                                                                                .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                                                .setNegativeButton(getContext().getString(R.string.ok),
                                                                                        new DialogInterface.OnClickListener() {
                                                                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                                                                dialoginterface.dismiss();
                                                                                            }
                                                                                        })
                                                                                .setCancelable(false)
                                                                                .create()
                                                                                .show();
                                                                    }
                                                                } else {
                                                                    new AlertDialog.Builder(getContext())
                                                                            .setTitle("")
                                                                            .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                                            .setNegativeButton(getContext().getString(R.string.ok),
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialoginterface, int i) {
                                                                                        }
                                                                                    })
                                                                                    .setCancelable(false)
                                                                                    .create()
                                                                                    .show();

                                                                }
                                                            }
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Log.i("IQTaxi", "post response error: " + error);
                                                            MapContainerFragment.loader.dismiss();

                                                            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                            );

                                            // Caching is off for this lookup too. The lookup goes
                                            // on queue_request, while the resulting update travels
                                            // on update_request.
                                            postRequest.setShouldCache(false);

                                            // Add the request to the RequestQueue.
                                            queue_request.add(postRequest);

                                        }

                                    }
                                    // The dialog closes as soon as the lookup is sent; the outcome
                                    // appears later as the confirmation dialog or a notice.
                                    alert.dismiss();



                                }

                            }
                        });
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Exit closes the dialog without saving.
                                alert.dismiss();
                            }

                        });
                    }













                }}

        });

        // Opens the favourite dialog. It uses the same alias prefill as blocking, but the comment
        // row is hidden and saving marks the driver with type 11.
        add_favorite_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Opens only while completed_get_favorites is true.
                if (completed_get_favorites) {
                    final AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext(),R.style.DialogeTheme);


                    LayoutInflater factory = LayoutInflater.from(getContext());

                    final View textEntryView = factory.inflate(R.layout.custom_favblock, null);

                    adb.setView(textEntryView);
                    final TextView edit = (TextView)textEntryView.findViewById(R.id.edit3);
                    TextView text = (TextView)textEntryView.findViewById(R.id.text1);
                    final Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                    final Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);

                    btnCancel.setText(R.string.save);

                    btnOK.setText(R.string.exit);

                    // The shared ed_name and ed fields now point at this dialog's inputs.
                    ed_name = (EditText) textEntryView.findViewById(R.id.com);

                    ed = (EditText)textEntryView.findViewById(R.id.com3);
                    Log.i("res1",result.split(" ")[0]);
                    // Same rule as the block dialog: the second token of the result when present,
                    // otherwise the first.
                    driverIDstring = (result.split(" ")[0]);
                    if(result.split(" ").length>1){
                        Log.i("res2", result.split(" ")[1]);
                        driverIDstring= result.split(" ")[1];
                    }


                    final ArrayList<Driver> drivers = new ArrayList<>();

                    if (Service.isNewAPIAvailable(getContext())){
                        DriversHandler.sharedInstance(getContext()).getDriversFromCall(Integer.parseInt(call.getCallID()), new BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response>() {
                            @Override
                            public void onResultReady(DriversFromCallResult.DriverFromCall_Response   driverFromCall_response, int call, int function_no) {

                                Boolean canBeRated;
                                DriverInfo[] driver_infos = driverFromCall_response.getDriverInfos();

                                for (DriverInfo driver_info : driver_infos) {
                                    Driver driver;
                                    canBeRated = !(driver_info.getRateForSpecificCall() > 0);

                                    driver = new Driver(String.valueOf(driver_info.getDriverId())
                                            , driver_info.getLastname() + " "+ driver_info.getFirstname()
                                            , String.valueOf(driver_info.getTaxiNo())
                                            , String.valueOf(roundAvoid(driver_info.getAvgRateDrv(),1))
                                            , String.valueOf(roundAvoid(driver_info.getAvgRateTaxi(),1))
                                            , canBeRated);

                                    drivers.add(driver);
                                }


                                // A cancelled call gets the same not-available notice, reusing the
                                // block message text.
                                if (call_taxis.getText().toString().contains("Cancelled")) {

                                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                    LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();
                                    View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                    adb.setView(textEntryView);

                                    TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                    textview.setText(R.string.alert);
                                    textview = (TextView) textEntryView.findViewById(R.id.msg);
                                    textview.setText(getContext().getResources().getString(R.string.call_not_available_for_block));
                                    textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                    Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                    Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                    btnOK.setText(getContext().getResources().getText(R.string.ok));
                                    btnCancel.setVisibility(View.GONE);

                                    final AlertDialog alert = adb.create();

                                    btnOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });

                                    alert.show();

                                } else if (drivers.size() > 0) {


                                    // The prefill uses the first driver's id, checked against
                                    // favourite aliases and then blocked ones, so a blocked alias
                                    // wins on a shared id.
                                    int current_driver_id=Integer.parseInt(drivers.get(0).getId());
                                    if(ids_fav!=null) {
                                        for (int i = 0; i < ids_fav.size(); i++) {
                                            if (current_driver_id == ids_fav.get(i)) {
                                                ed_name.setText(alias_fav.get(i));
                                                break;
                                            }
                                        }
                                    }

                                    if(ids_blocked!=null) {
                                        for (int i=0; i<ids_blocked.size(); i++){
                                            if (current_driver_id == ids_blocked.get(i)){
                                                ed_name.setText(alias_blocked.get(i));
                                                break;
                                            }
                                        }
                                    }



                                }

                            }

                            @Override
                            public boolean onFailure(String error_code, String error_description, int function_no) {

                                MapContainerFragment.loader.dismiss();

                                Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                                return super.onFailure(error_code, error_description, function_no);
                            }
                        });

                    }
                    else {
                        // Legacy route for the prefill, with the same rate-get parameters as every
                        // other driver lookup in this adapter.
                        JSONObject jsonObjectToServer = new JSONObject();

                        try {
                            jsonObjectToServer.put("calltype", "rate");
                            jsonObjectToServer.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                            jsonObjectToServer.put("callid", call.getCallID());
                            jsonObjectToServer.put("email", Uri.encode(UserProfileHandler.email(getContext())));
                            // The action verb specifies the action
                            jsonObjectToServer.put("action", "get");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // We send the request of get the drivers for rating
                        if (jsonObjectToServer.toString() != null) {

                            String paramString = JsonParamsToString.convertToString(jsonObjectToServer).replaceFirst("&", "?");

                            final String url =
                                    String.format(Locale.US,
                                            "%s%s", ServerSettingHandler.web_server_url(getContext()),
                                            ServerSettingHandler.postfix_url(getContext())) + paramString;

                            Log.i("IQTaxi", "Rating get URL: " + url.split("\\?")[0]);

                            StringRequest postRequest = new StringRequest(
                                    Request.Method.GET,
                                    url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.i("IQTaxi",
                                                    "post response: " + response);



                                            if (response.contains("OK")) {
                                                String[] fields;
                                                String[] split_data = response.split("\\r\\n");
                                                Log.i("IQTaxi", "confirmed data is size: " + split_data.length);

                                                for (int i = 1; i < split_data.length; i++) {
                                                    Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, split_data[i]));

                                                    if (!split_data[i].isEmpty()) {
                                                        fields = split_data[i].split("~");

                                                        if (fields.length > 0) {
                                                            Driver driver = new Driver(fields[0], fields[1], fields[2], fields[3], fields[4]);


                                                            drivers.add(driver);
                                                        }
                                                    }
                                                }
                                            }


                                            if (call_taxis.getText().toString().contains("Cancelled")) {

                                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                                LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();
                                                View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                                adb.setView(textEntryView);

                                                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                                textview.setText(R.string.alert);
                                                textview = (TextView) textEntryView.findViewById(R.id.msg);
                                                textview.setText(getContext().getResources().getString(R.string.call_not_available_for_block));
                                                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                                Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                                Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                                btnOK.setText(getContext().getResources().getText(R.string.ok));
                                                btnCancel.setVisibility(View.GONE);

                                                final AlertDialog alert = adb.create();

                                                btnOK.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alert.dismiss();
                                                    }
                                                });

                                                alert.show();

                                            } else if (drivers.size() > 0) {
                                                int current_driver_id=Integer.parseInt(drivers.get(0).getId());
                                                if(ids_fav!=null) {
                                                    for (int i = 0; i < ids_fav.size(); i++) {
                                                        if (current_driver_id == ids_fav.get(i)) {
                                                            ed_name.setText(alias_fav.get(i));
                                                            break;
                                                        }
                                                    }
                                                }

                                                if(ids_blocked!=null) {
                                                    for (int i=0; i<ids_blocked.size(); i++){
                                                        if (current_driver_id == ids_blocked.get(i)){
                                                            ed_name.setText(alias_blocked.get(i));
                                                            break;
                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.i("IQTaxi", "post response error: " + error);

                                            MapContainerFragment.loader.dismiss();

                                            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );

                            postRequest.setShouldCache(false);

                            // Add the request to the RequestQueue.
                            queue_request.add(postRequest);

                        }
                    }



                    // For a call that is not cancelled, the alias field is seeded and guarded by
                    // the prefix watcher, and the dialog is built; otherwise only the cancelled
                    // notice appears.
                    if (!call_taxis.getText().toString().contains("Cancelled")) {
                        if (ed_name.getText().length() == 0)
                            ed_name.setText(driverIDstring + "_");

                        Selection.setSelection(ed_name.getText(), ed_name.getText().length());


                        ed_name.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!s.toString().startsWith(driverIDstring + "_")) {
                                    ed_name.setText(driverIDstring + "_");
                                    Selection.setSelection(ed_name.getText(), ed_name.getText().length());
                                }
                            }
                        });

                        // Type 10 means the driver is currently blocked, so the favourite dialog
                        // shows the message for switching from block to favourite.
                        if (type_rate.get(position) == 10)
                            text.setText(R.string.favorite_alert_block);
                        else
                            text.setText(R.string.favorite_alert);

                        // The comment label and field are hidden, yet the field's text is still
                        // passed as the comment; update_favorites includes a comment only when
                        // that text is non-empty.
                        edit.setVisibility(View.GONE);
                        ed.setVisibility(View.GONE);
                        // Created now but shown only after both button listeners are attached, at
                        // the end of this block.
                        final AlertDialog alert = adb.create();
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new queue for each save carries the update request on the
                                // legacy route.
                                update_request = Volley.newRequestQueue(getContext());
                                update_request.start();
                                final ArrayList<Driver> drivers = new ArrayList<>();
                                if (Service.isNewAPIAvailable(getContext())){
                                    // Fetches the drivers again at save time, as the block save
                                    // does.
                                    DriversHandler.sharedInstance(getContext()).getDriversFromCall(Integer.parseInt(call.getCallID()), new BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response>() {
                                        @Override
                                        public void onResultReady(DriversFromCallResult.DriverFromCall_Response driverFromCall_response, int call, int function_no) {

                                            Boolean canBeRated;
                                            DriverInfo[] driver_infos = driverFromCall_response.getDriverInfos();

                                            for (DriverInfo driver_info : driver_infos) {
                                                Driver driver;
                                                canBeRated = !(driver_info.getRateForSpecificCall() > 0);

                                                driver = new Driver(String.valueOf(driver_info.getDriverId())
                                                        , driver_info.getLastname() + " "+ driver_info.getFirstname()
                                                        , String.valueOf(driver_info.getTaxiNo())
                                                        , String.valueOf(roundAvoid(driver_info.getAvgRateDrv(),1))
                                                        , String.valueOf(roundAvoid(driver_info.getAvgRateTaxi(),1))
                                                        , canBeRated);

                                                drivers.add(driver);
                                            }

                                            if (drivers.size() > 0) {

                                                String new_alias;
                                                if(ed_name.getText()!=null){
                                                    new_alias=ed_name.getText().toString();

                                                }
                                                else{
                                                    new_alias="";

                                                }
                                                if(new_alias.length()!=0) {
                                                    // The driver is chosen by the same taxi-number match
                                                    // as for blocking, defaulting to the first driver.
                                                    int i = 0;
                                                    if (drivers.size() > 1) {
                                                        for (int j = 0; j < drivers.size(); j++) {
                                                            if (driverIDstring.equalsIgnoreCase(drivers.get(j).getTaxi_num())) {
                                                                i = j;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Type 11 records a favourite.
                                                    update_favorites(Integer.parseInt(drivers.get(i).getId()), update_request, 11, ed.getText().toString(), new_alias);
                                                }
                                                else{
                                                    new AlertDialog.Builder(getContext())
                                                            .setTitle("")
                                                            .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                            .setNegativeButton(getContext().getString(R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialoginterface, int i) {
                                                                            dialoginterface.dismiss();
                                                                        }
                                                                    })
                                                            .setCancelable(false)
                                                            .create()
                                                            .show();

                                                }
                                            } else {
                                                new AlertDialog.Builder(getContext())
                                                        .setTitle("")
                                                        .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                        .setNegativeButton(getContext().getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                    }
                                                                })
                                                        .setCancelable(false)
                                                        .create()
                                                        .show();

                                            }


                                        }

                                        @Override
                                        public boolean onFailure(String error_code, String error_description, int function_no) {

                                            MapContainerFragment.loader.dismiss();

                                            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                                            return super.onFailure(error_code, error_description, function_no);
                                        }
                                    });

                                }
                                else {
                                    // Legacy lookup for the favourite save.
                                    JSONObject jsonObjectToServer = new JSONObject();

                                    try {
                                        jsonObjectToServer.put("calltype", "rate");
                                        jsonObjectToServer.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                                        jsonObjectToServer.put("callid", call.getCallID());
                                        jsonObjectToServer.put("email", Uri.encode(UserProfileHandler.email(getContext())));
                                        // The action verb specifies the action
                                        jsonObjectToServer.put("action", "get");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // We send the request of get the drivers for rating
                                    if (jsonObjectToServer.toString() != null) {

                                        String paramString = JsonParamsToString.convertToString(jsonObjectToServer).replaceFirst("&", "?");

                                        final String url =
                                                String.format(Locale.US,
                                                        "%s%s", ServerSettingHandler.web_server_url(getContext()),
                                                        ServerSettingHandler.postfix_url(getContext())) + paramString;

                                        Log.i("IQTaxi", "Rating get URL: " + url.split("\\?")[0]);



                                        StringRequest postRequest = new StringRequest(
                                                Request.Method.GET,
                                                url,
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        Log.i("IQTaxi",
                                                                "post response: " + response);
                                                        if (response.contains("OK")) {
                                                            String[] fields;
                                                            String[] split_data = response.split("\\r\\n");
                                                            Log.i("IQTaxi", "confirmed data is size: " + split_data.length);

                                                            for (int i = 1; i < split_data.length; i++) {
                                                                Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, split_data[i]));

                                                                if (!split_data[i].isEmpty()) {
                                                                    fields = split_data[i].split("~");

                                                                    if (fields.length > 0) {

                                                                        Driver driver = new Driver(fields[0], fields[1], fields[2], fields[3], fields[4]);
                                                                        drivers.add(driver);


                                                                    }
                                                                }
                                                            }


                                                            // Saves only when the reply contained OK, at least
                                                            // one driver was parsed and the alias is non-empty.
                                                            if (drivers.size() > 0) {

                                                                String new_alias;
                                                                if(ed_name.getText()!=null){
                                                                    new_alias=ed_name.getText().toString();

                                                                }
                                                                else{
                                                                    new_alias="";

                                                                }
                                                                if(new_alias.length()!=0) {
                                                                    int i = 0;
                                                                    if (drivers.size() > 1) {
                                                                        for (int j = 0; j < drivers.size(); j++) {
                                                                            if (driverIDstring.equalsIgnoreCase(drivers.get(j).getTaxi_num())) {
                                                                                i = j;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    update_favorites(Integer.parseInt(drivers.get(i).getId()), update_request, 11, ed.getText().toString(), new_alias);
                                                                }
                                                                else{
                                                                    new AlertDialog.Builder(getContext())
                                                                            .setTitle("")
                                                                            .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                                            .setNegativeButton(getContext().getString(R.string.ok),
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialoginterface, int i) {
                                                                                            dialoginterface.dismiss();
                                                                                        }
                                                                                    })
                                                                                    .setCancelable(false)
                                                                                    .create()
                                                                                    .show();

                                                                }
                                                            } else {
                                                                new AlertDialog.Builder(getContext())
                                                                        .setTitle("")
                                                                        .setMessage(getContext().getString(R.string.call_not_available_for_block))
                                                                        .setNegativeButton(getContext().getString(R.string.ok),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                                    }
                                                                                })
                                                                                .setCancelable(false)
                                                                                .create()
                                                                                .show();

                                                            }
                                                        }

                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Log.i("IQTaxi", "post response error: " + error);

                                                        MapContainerFragment.loader.dismiss();

                                                        Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                        );

                                        // This lookup runs on its own newly created queue rather
                                        // than on queue_request.
                                        RequestQueue new_request= Volley.newRequestQueue(getContext());
                                        new_request.start();

                                        postRequest.setShouldCache(false);

                                        // Add the request to the RequestQueue.
                                        new_request.add(postRequest);
                                    }

                                }
                                // Closes the dialog right after sending the lookup; confirmation
                                // comes later from dialogForUpdFav.
                                alert.dismiss();

                            }
                        });
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });

                        alert.show();

                    }
                }
            }

        });


        // The selected row is highlighted. When the profile allows favourite drivers and the call
        // counts as completed, it shows its block and favourite buttons in place of the more
        // button.
        if (position == CallsFragment.position_selected ) {
            view.setBackgroundResource(R.color.yellow);
            swipe_but.setImageResource(R.drawable.est_time_arrow_black);
            // Profile flag that allows calls restricted to favourite drivers; the key name differs
            // between the new and legacy APIs.
            JSONObject profile = UserProfileHandler.user_profile(getContext());
            try {
                if (Service.isNewAPIAvailable(getContext())) {
                    if (profile.getJSONObject("info").has("allowCallsForFavorDrivers"))
                        allow_fav_drivers = profile.getJSONObject("info").getBoolean("allowCallsForFavorDrivers");
                }
                else {
                    if (profile.getJSONObject("info").has("allow_calls_for_favor_drivers"))
                        allow_fav_drivers = profile.getJSONObject("info").getBoolean("allow_calls_for_favor_drivers");
                }
            } catch (JSONException e) {
                // A malformed profile leaves allow_fav_drivers at its previous value.
                e.printStackTrace();
            }
            // Without that permission, both mark buttons and the more button are hidden, even on
            // the selected row.
            if (allow_fav_drivers == null || !allow_fav_drivers) {
                block_button.setVisibility(View.GONE);
                add_favorite_button.setVisibility(View.GONE);
                call_more_but.setVisibility(View.INVISIBLE);

            }
            else if (call.getResult().length() != 0 && !call.getResult().contains("Cancelled") &&
                    !call.getResult().contains("ΑΚΥΡΩΣΗ") &&
                    !call.getResult().contains("Ακύρωση") && !call.getResult().contains("CANCEL")
                    && call.getResult().matches(".*\\d+.*")) {


                // Already blocked: red block icon, and the block button is disabled and dimmed so
                // the driver cannot be blocked twice; favouriting is still possible.
                if (type_rate.get(position) == 10) {
                    block_button.setImageResource(R.drawable.block_driver_red);
                    add_favorite_button.setImageResource(R.drawable.favorite_driver_white);
                    block_button.setEnabled(false);
                    block_button.setAlpha(.7f);
                }
                else if (type_rate.get(position) == 11) {
                    // Already favourite: green favourite icon, and the favourite button is
                    // disabled and dimmed.
                    add_favorite_button.setImageResource(R.drawable.favorite_driver_green);
                    block_button.setImageResource(R.drawable.block_driver_white);
                    add_favorite_button.setEnabled(false);
                    add_favorite_button.setAlpha(.7f);
                }
                else {
                    // Unmarked driver: both icons white and both buttons enabled. Enabling them
                    // here matters because a recycled view can carry disabled buttons from a
                    // previous row.
                    add_favorite_button.setImageResource(R.drawable.favorite_driver_white);
                    block_button.setImageResource(R.drawable.block_driver_white);
                    block_button.setEnabled(true);
                    add_favorite_button.setEnabled(true);
                }

                // On the selected row, the button bar replaces the more button.
                buttons_bar.setVisibility(View.VISIBLE);
                call_more_but.setVisibility(View.INVISIBLE);
                Log.i("IQTaxi", "VISIBLE");

            }
            else {
                // Selected but not completed: neither the bar nor the more button is offered.
                buttons_bar.setVisibility(View.INVISIBLE);
                call_more_but.setVisibility(View.INVISIBLE);


            }
        } else {
            // Unselected rows get the normal background and arrow and hide the bar; they show the
            // more button only for completed calls. For other calls, the more button keeps the
            // visibility set earlier in this method.
            view.setBackgroundResource(R.drawable.call_row_color);
            swipe_but.setImageResource(R.drawable.est_time_arrow);
            buttons_bar.setVisibility(View.INVISIBLE);
            if (call.getResult().length() != 0 && !call.getResult().contains("Cancelled") &&
                    !call.getResult().contains("ΑΚΥΡΩΣΗ") &&
                    !call.getResult().contains("Ακύρωση") && !call.getResult().contains("CANCEL")
                    && call.getResult().matches(".*\\d+.*")) {

                call_more_but.setVisibility(View.VISIBLE);
            }
        }



        // The pickup text is the road name followed by the municipality, separated by one space.
        full_address = String.format(Locale.US, "%s %s",
                call.getRoadName(),
                call.getMunicipality());



        String date = call.getDate();

        Log.i("IQTaxi", "call date: " + date);

        // Turns the T separator and the dot before fractional seconds into spaces, so
        // YYYY-MM-DDThh:mm:ss.fff becomes YYYY-MM-DD hh:mm:ss fff.
        if (date != null)
            date = date.replace("T", " ").replace(".", " ");

        String oldDateString = String.format(Locale.US, "%s", date);

        String newDateFormat = "";

        // Rearranges a yyyy-mm-dd hh:mm date into the configured date order
        if (!oldDateString.equals("")) {
            // The first space-separated part is the date and the second is the time; further
            // parts, such as fractional seconds, are ignored.
            String[] date_time_split = oldDateString.split(" ");

            if (date_time_split.length > 1) {
                String date_split = date_time_split[0];
                String time_split = date_time_split[1];

                String dd = "";
                String mm = "";
                String yyyy = "";

                // Date parts are read as year, month and day, in that order.
                String[] split_data = date_split.split("-");

                if (split_data.length > 1) {
                    yyyy = split_data[0];
                    mm = split_data[1];
                    dd = split_data[2];
                }

                String hours = "";
                String minutes = "";

                // Only hours and minutes are kept from the time; seconds are dropped.
                split_data = time_split.split(":");

                if (split_data.length > 1) {
                    hours = split_data[0];
                    minutes = split_data[1];
                }

                // Puts the parts in the configured order; with dd/mm/yyyy, YYYY-MM-DD hh:mm:ss
                // becomes DD/MM/YYYY hh:mm.
                newDateFormat = date_order.replace("dd", dd).replace("mm", mm).replace("yyyy", yyyy);
                oldDateString = String.format(Locale.US, "%s %s:%s", newDateFormat, hours, minutes);
            }
        }


        // If the date could not be split into a date part and a time part, the text is shown
        // unchanged.
        call_date.setText(oldDateString);
        call_pick_up.setText(full_address);


        // Show "-" when the call has no destination
        if (!call.getDestination().equals("")) {
            destination =  call.getDestination();
            // localized_string combines label and value so that the bold label sits on the correct
            // side for the layout direction.
            text_destination.setText(Html.fromHtml(localized_string(getContext(),
                    getContext().getString(R.string.calls_destination), destination)));
        }
        else {
            destination = "-";
            text_destination.setText(Html.fromHtml(localized_string(getContext(),
                    getContext().getString(R.string.calls_destination), destination)));
        }


        // If call has Road number show it if does not hide it
        if (!call.getRoadNo().equals("") && !call.getRoadNo().equals(0)){
            call_custom_roadno.setVisibility(View.VISIBLE);
            // The road number is shown only when present; otherwise a dash is set and the view is
            // removed from the layout.
            call_custom_roadno.setText(Html.fromHtml(localized_string(getContext(), getContext().getString(R.string.calls_roadno), call.getRoadNo().toString())));
        }
        else {
            call_custom_roadno.setText(Html.fromHtml(localized_string(getContext(),
                    getContext().getString(R.string.calls_roadno), "-")));
            call_custom_roadno.setVisibility(View.GONE);

        }


        // The raw result text set here is what the block and favourite dialogs later read back
        // from this label to detect cancelled calls.
        call_taxis.setText(Html.fromHtml(localized_string(getContext(), getContext().getString(R.string.calls_taxis), call.getResult())));

        // A row without payment is labelled with the estimated-cost string, while rows with
        // payment information use the price label.
        if (payment.equalsIgnoreCase(""))
            call_price.setText(Html.fromHtml(localized_string(getContext(), getContext().getString(R.string.confirm_taxi_cost2), final_price_string)));
        else
            call_price.setText(Html.fromHtml(localized_string(getContext(), getContext().getString(R.string.calls_price), final_price_string)));


        String temp_taxi_rating;

        // Ratings arrive as text, and an empty value or the literal null means not rated. Each
        // rating is rounded to a whole star in US format, so a taxi rating of 4.6 reads Car 5
        // followed by a star.
        if (!call.getRating_taxi().isEmpty()&& !call.getRating_taxi().equals("null") ) {
            temp_taxi_rating = call.getRating_taxi();
            Float taxi_rating_float = Float.parseFloat(temp_taxi_rating);
            String taxi_rating_string = String.format(Locale.US, "Car %.0f", taxi_rating_float) + "☆";
            temp_taxi_rating = taxi_rating_string;
        }
        else
            temp_taxi_rating = "";

        String temp_driver_rating;
        if (!call.getRating_driver().isEmpty()&& !call.getRating_driver().equals("null")) {
            temp_driver_rating = call.getRating_driver();
            Float driver_rating_float = Float.parseFloat(temp_driver_rating);
            String driver_rating_string = String.format(Locale.US, "Driver %.0f", driver_rating_float) + "☆";
            temp_driver_rating = driver_rating_string;
        }
        else
            temp_driver_rating = "";

        String final_rating;
        // Both ratings must exist for the combined text, for example Car 4 and Driver 5 with
        // stars; if either is missing, the row shows a dash.
        if (!temp_driver_rating.equals("") && !temp_taxi_rating.equals("")) {
            final_rating = String.format(Locale.US, "%s %s", temp_taxi_rating, temp_driver_rating);
        }
        else
            final_rating = "-";

        // With the new API the rate button is always active, and eligibility is checked per driver
        // after the lookup; with the legacy API it is active only while the call lacks a complete
        // rating.
        if (Service.isNewAPIAvailable(getContext())){
            call_rate.setEnabled(true);
            call_rate.setAlpha(1f);
        }
        else if (final_rating.equals("-")){
            call_rate.setEnabled(true);
            call_rate.setAlpha(1f);
        }
        else {
            call_rate.setEnabled(false);
            call_rate.setAlpha(0.7f);
        }



        call_rating.setText(Html.fromHtml(localized_string(getContext(), getContext().getString(R.string.calls_rating), final_rating)));


        // Asks for confirmation, showing pickup, road number and destination, then resubmits the
        // pickup through repeat_call_function.
        call_repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("IQTaxi", "Repeat call clicked " + position);

                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

                LayoutInflater factory = LayoutInflater.from(getContext());

                final View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                adb.setView(textEntryView);

                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                textview.setText(getContext().getString(R.string.repeat_call));
                textview = (TextView) textEntryView.findViewById(R.id.msg);

                // Uses the full_address computed for this row, captured when the listener was
                // attached.
                textview.setText(Html.fromHtml(get_repeat_alert_message(getContext(), full_address, call.getRoadNo(), call.getDestination())));
                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                btnOK.setText(getContext().getResources().getText(R.string.ok));
                btnCancel.setText(getContext().getResources().getString(R.string.Cancel));

                final AlertDialog alert = adb.create();

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed after repeat_call_function has already started
                        // the map screen.
                        repeat_call_function(call);


                        alert.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();


            }
        });

        // Fetches the call's drivers behind a loading dialog and offers the first driver's taxi
        // number; tapping it opens RateDialogFragment for that driver.
        call_rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("IQTaxi", "Rate call clicked " + position);

                final ArrayList<Driver> drivers = new ArrayList<>();

                // The loader is a static dialog owned by MapContainerFragment. Every path of this
                // lookup dismisses it: success, empty result and failure.
                MapContainerFragment.loader.setTitle(getContext().getString(R.string.loading));

                MapContainerFragment.loader.setMessage(getContext().getString(R.string.wait_while_loading2));

                MapContainerFragment.loader.show();

                if (Service.isNewAPIAvailable(getContext())){

                    // Uses the Activity passed to the constructor as the handler's context.
                    DriversHandler.sharedInstance(custom_context).getDriversFromCall(Integer.parseInt(call.getCallID()), new BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response>() {
                        @Override
                        public void onResultReady(DriversFromCallResult.DriverFromCall_Response driverFromCall_response, int call_no, int function_no) {

                            Boolean canBeRated;
                            DriverInfo[] driver_infos = driverFromCall_response.getDriverInfos();

                            for (DriverInfo driver_info : driver_infos){
                                Driver driver;
                                canBeRated = !(driver_info.getRateForSpecificCall() > 0);

                                driver = new Driver(String.valueOf(driver_info.getDriverId())
                                        , driver_info.getLastname() + " "+ driver_info.getFirstname()
                                        , String.valueOf(driver_info.getTaxiNo())
                                        , String.valueOf(roundAvoid(driver_info.getAvgRateDrv(),1))
                                        , String.valueOf(roundAvoid(driver_info.getAvgRateTaxi(),1))
                                        , canBeRated);

                                drivers.add(driver);
                            }

                            MapContainerFragment.loader.dismiss();

                            if (drivers.size() > 0) {
                                // Every driver's taxi number is collected, but only the first is
                                // shown and tappable.
                                final String taxis_numbers[] = new String[drivers.size()];

                                for (int i = 0; i < drivers.size(); i++) {
                                    taxis_numbers[i] = String.format(Locale.US, "%s", drivers.get(i).getTaxi_num());
                                }


                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

                                LayoutInflater factory = LayoutInflater.from(getContext());

                                final View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                adb.setView(textEntryView);

                                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                textview.setText(getContext().getString(R.string.select_driver_to_rate));
                                textview = (TextView) textEntryView.findViewById(R.id.msg);


                                textview.setText(taxis_numbers[0]);
                                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                Button btnCancel = (Button) textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                Button btnOK = (Button) textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                btnOK.setText(getContext().getResources().getText(R.string.ok));
                                btnCancel.setText(getContext().getResources().getString(R.string.Cancel));

                                final AlertDialog alert = adb.create();

                                // The OK button is hidden; the taxi-number text itself acts as the
                                // choice.
                                btnOK.setVisibility(View.GONE);

                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });

                                textview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A driver already rated for this call gets a toast
                                        // instead of the rating dialog.
                                        if (drivers.get(0).isCanBeenRated()) {

                                            // The rating dialog receives the call id, driver id,
                                            // taxi number and the row's mark type as arguments.
                                            Bundle drawable_bundle = new Bundle();
                                            drawable_bundle.putString("call_id", call.getCallID());
                                            drawable_bundle.putString("driver_id", drivers.get(0).getId());
                                            drawable_bundle.putString("taxino", drivers.get(0).getTaxi_num());
                                            drawable_bundle.putInt("types",type_rate.get(position));


                                            RateDialogFragment dialogFragment = new RateDialogFragment();
                                            dialogFragment.setArguments(drawable_bundle);
                                            // Shown with the Activity's framework fragment manager
                                            // under the tag rate_dialog.
                                            dialogFragment.show(custom_context.getFragmentManager(), "rate_dialog");
                                        } else {
                                            Toast.makeText(getContext(), "You have already rate this driver on this call", Toast.LENGTH_SHORT).show();
                                        }
                                        alert.dismiss();
                                    }
                                });

                                alert.show();
                            } else {

                                MapContainerFragment.loader.dismiss();

                                // No drivers for the call: a non-cancelable notice says that
                                // rating is unavailable.
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getContext().getString(R.string.rating_not_available))
                                        .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                        .setNegativeButton(getContext().getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                    }
                                                })
                                        .setCancelable(false)
                                        .create()
                                        .show();

                            }
                        }

                        @Override
                        public boolean onFailure(String error_code, String error_description, int function_no) {

                            MapContainerFragment.loader.dismiss();

                            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                            return super.onFailure(error_code, error_description, function_no);
                        }
                    });

                }
                else {

                    // The legacy path replaces queue_request with a new queue for this lookup, so
                    // later lookups also use the new one.
                    queue_request = Volley.newRequestQueue(getContext());
                    queue_request.start();


                    JSONObject jsonObjectToServer = new JSONObject();

                    try {
                        jsonObjectToServer.put("calltype", "rate");
                        jsonObjectToServer.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                        jsonObjectToServer.put("callid", call.getCallID());
                        jsonObjectToServer.put("email", Uri.encode(UserProfileHandler.email(getContext())));
                        // The action verb specifies the action
                        jsonObjectToServer.put("action", "get");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // We send the request of get the drivers for rating
                    if (jsonObjectToServer.toString() != null) {

                        String paramString = JsonParamsToString.convertToString(jsonObjectToServer).replaceFirst("&", "?");

                        final String url =
                                String.format(Locale.US,
                                        "%s%s", ServerSettingHandler.web_server_url(getContext()),
                                        ServerSettingHandler.postfix_url(getContext())) + paramString;

                        Log.i("IQTaxi", "Rating get URL: " + url.split("\\?")[0]);

                        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        // A reply without OK is reported as rating unavailable,
                                        // the same as an empty driver list.
                                        if (response.contains("OK")) {
                                            String[] fields;
                                            String[] split_data = response.split("\\r\\n");
                                            Log.i("IQTaxi", "confirmed data is size: " + split_data.length);

                                            for (int i = 1; i < split_data.length; i++) {
                                                Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, split_data[i]));

                                                if (!split_data[i].isEmpty()) {
                                                    fields = split_data[i].split("~");

                                                    if (fields.length > 0) {
                                                        Driver driver = new Driver(fields[0], fields[1], fields[2], fields[3], fields[4]);
                                                        drivers.add(driver);
                                                    }
                                                }
                                            }


                                            Log.i("IQTaxi", "post response: " + response);

                                            MapContainerFragment.loader.dismiss();

                                            if (drivers.size() > 0) {
                                                final String taxis_numbers[] = new String[drivers.size()];

                                                for (int i = 0; i < drivers.size(); i++) {
                                                    taxis_numbers[i] = String.format(Locale.US, "%s", drivers.get(i).getTaxi_num());
                                                }


                                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

                                                LayoutInflater factory = LayoutInflater.from(getContext());

                                                final View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                                adb.setView(textEntryView);

                                                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                                textview.setText(getContext().getString(R.string.select_driver_to_rate));
                                                textview = (TextView) textEntryView.findViewById(R.id.msg);


                                                textview.setText(taxis_numbers[0]);
                                                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                                Button btnCancel = (Button) textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                                Button btnOK = (Button) textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                                btnOK.setText(getContext().getResources().getText(R.string.ok));
                                                btnCancel.setText(getContext().getResources().getString(R.string.Cancel));

                                                final AlertDialog alert = adb.create();

                                                btnOK.setVisibility(View.GONE);

                                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alert.dismiss();
                                                    }
                                                });

                                                // Unlike the service route, the legacy route checks
                                                // no per-driver eligibility here, so tapping always
                                                // opens the rating dialog.
                                                textview.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Log.i("IQTaxi", String.format("callid: %s id: %s taxino: %s", call.getCallID(), drivers.get(0).getId(), drivers.get(0).getTaxi_num()));

                                                        Bundle drawable_bundle = new Bundle();
                                                        drawable_bundle.putString("call_id", call.getCallID());
                                                        drawable_bundle.putString("driver_id", drivers.get(0).getId());
                                                        drawable_bundle.putString("taxino", drivers.get(0).getTaxi_num());
                                                        drawable_bundle.putInt("types",type_rate.get(position));


                                                        RateDialogFragment dialogFragment = new RateDialogFragment();
                                                        dialogFragment.setArguments(drawable_bundle);
                                                        dialogFragment.show(custom_context.getFragmentManager(), "rate_dialog");
                                                        alert.dismiss();
                                                    }
                                                });

                                                alert.show();
                                            } else {

                                                MapContainerFragment.loader.dismiss();

                                                new AlertDialog.Builder(getContext())
                                                        .setTitle(getContext().getString(R.string.rating_not_available))
                                                        .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                                        .setNegativeButton(getContext().getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                    }
                                                                })
                                                        .setCancelable(false)
                                                        .create()
                                                        .show();

                                            }
                                        } else {
                                            MapContainerFragment.loader.dismiss();

                                            new AlertDialog.Builder(getContext())
                                                    .setTitle(getContext().getString(R.string.rating_not_available))
                                                    .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                                    .setNegativeButton(getContext().getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialoginterface, int i) {
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.i("IQTaxi", "post response error: " + error);

                                        MapContainerFragment.loader.dismiss();

                                        Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        postRequest.setShouldCache(false);

                        // Add the request to the RequestQueue.
                        queue_request.add(postRequest);

                    }
                }


            }
        });

        // Saves this call's pickup point as a general favourite place and returns to the map.
        call_add_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // GeoY is used as the latitude and GeoX as the longitude.
                Favorite new_favorite = new Favorite
                        (new LatLng(Double.valueOf(call.getGeoY()), Double.valueOf(call.getGeoX())), Favorite.FavoriteType.GENERAL);


                Intent favoriteIntent = new Intent("gr.iqtaxi.client.CREATE_FAVORITE_ACTION");

                favoriteIntent.putExtra("moveToLoc", true);
                favoriteIntent.putExtra("favoriteKey", new_favorite);


                // Sent synchronously, so every local receiver has handled the new favourite before
                // this activity finishes.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(favoriteIntent);

                NavigationDrawerFragment.change_visibility_side_bar();

                final Activity activity = (Activity) getContext();
                // Finishes the calls screen once the broadcast has been delivered.
                activity.finish();


            }
        });



        // Payment is offered only for unpaid calls whose price text is a dash, which the estimate
        // branch produces for an estimate of 0 or -1. Every other row gets a dimmed, disabled pay
        // button.
        if (call.getPaymentStatus() == 0 && final_price_string.equals("-")) {
            call_pay.setAlpha(1.0f);
            call_pay.setEnabled(true);
        }
        else {
            Log.i("IQTaxi", "result: " + result + " final_price_string: " + final_price_string);
            call_pay.setAlpha(0.7f);
            call_pay.setEnabled(false);
        }

        // Starts the call-detail fetch; the payment flow continues in the GetCallDetailsIF
        // callbacks.
        call_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("IQTaxi", "Pay call clicked " + position);
                get_details(call.getCallID());
            }
        });

        // Looks up the call's drivers and offers the first one's taxi number; tapping it sends a
        // message to that driver and closes the screen.
        call_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("IQTaxi", "Contact driver call clicked " + position);

                Log.i("IQTaxi", "Call ID for the selected contact: " + call.getCallID());


                final ArrayList<Driver> drivers = new ArrayList<>();
                // queue_request is replaced with a new queue on every contact click, whichever API
                // is used.
                queue_request = Volley.newRequestQueue(getContext());
                queue_request.start();
                MapContainerFragment.loader.setTitle(getContext().getString(R.string.loading));

                MapContainerFragment.loader.setMessage(getContext().getString(R.string.wait_while_loading2));

                MapContainerFragment.loader.show();

                if (Service.isNewAPIAvailable(getContext())){
                    DriversHandler.sharedInstance(custom_context).getDriversFromCall(Integer.parseInt(call.getCallID()), new BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response>() {
                        @Override
                        public void onResultReady(DriversFromCallResult.DriverFromCall_Response driverFromCall_response, int call_no, int function_no) {
                            // The loader closes as soon as the reply arrives; if no driver info
                            // came back, nothing else is shown.
                            MapContainerFragment.loader.dismiss();

                            if (driverFromCall_response.getDriverInfos() != null && driverFromCall_response.getDriverInfos().length > 0){
                                int driver_taxino = driverFromCall_response.getDriverInfos()[0].getTaxiNo();
                                // Only the first driver is offered for contact.
                                final String taxis_numbers[] = new String[]{String.format(Locale.US, "%s", driver_taxino)};

                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                LayoutInflater factory = LayoutInflater.from(getContext());
                                final View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                adb.setView(textEntryView);

                                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                textview.setText(getContext().getString(R.string.select_driver_to_contact));
                                textview = (TextView) textEntryView.findViewById(R.id.msg);

                                textview.setText(taxis_numbers[0]);
                                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                textview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends through MapContainerFragment using the taxi
                                        // number, the call id and the fixed argument 1, then
                                        // finishes the calls screen.
                                        MapContainerFragment.send_message_to_driver(String.valueOf(driverFromCall_response.getDriverInfos()[0].getTaxiNo()), call.getCallID(), "1");
                                        Activity activity = (Activity) getContext();
                                        activity.finish();
                                    }
                                });

                                Button btnCancel = (Button) textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                Button btnOK = (Button) textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                btnOK.setText(getContext().getResources().getText(R.string.ok));
                                btnCancel.setText(getContext().getResources().getString(R.string.Cancel));

                                final AlertDialog alert = adb.create();

                                btnOK.setVisibility(View.GONE);

                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }



                        }

                        @Override
                        public boolean onFailure(String error_code, String error_description, int function_no) {
                            // CreateGenerigDialog also dismisses the loader before showing its
                            // notice.
                            CreateGenerigDialog();
                            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            return super.onFailure(error_code, error_description, function_no);
                        }
                    });
                }
                else {
                    JSONObject jsonObjectToServer = new JSONObject();
                    try {
                        jsonObjectToServer.put("calltype", "rate");
                        jsonObjectToServer.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                        jsonObjectToServer.put("callid", call.getCallID());
                        jsonObjectToServer.put("email", Uri.encode(UserProfileHandler.email(getContext())));
                        // The action verb specifies the action
                        jsonObjectToServer.put("action", "get");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // We send the request of get the drivers for rating
                    if (jsonObjectToServer.toString() != null) {

                        String paramString = JsonParamsToString.convertToString(jsonObjectToServer).replaceFirst("&", "?");

                        final String url =
                                String.format(Locale.US,
                                        "%s%s", ServerSettingHandler.web_server_url(getContext()),
                                        ServerSettingHandler.postfix_url(getContext())) + paramString;

                        Log.i("IQTaxi", "Rating get URL (for getting drivers participated on call): " + url.split("\\?")[0]);

                        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        Log.i("IQTaxi", "post response: " + response);

                                        // A reply without OK, or without drivers, shows the
                                        // contact-unavailable notice.
                                        if (response.contains("OK")) {
                                            String[] fields;
                                            String[] split_data = response.split("\\r\\n");
                                            Log.i("IQTaxi", "confirmed data is size: " + split_data.length);

                                            for (int i = 1; i < split_data.length; i++) {
                                                Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, split_data[i]));

                                                if (!split_data[i].isEmpty()) {
                                                    fields = split_data[i].split("~");

                                                    if (fields.length > 0) {
                                                        Driver driver = new Driver(fields[0], fields[1], fields[2], fields[3], fields[4]);
                                                        drivers.add(driver);
                                                    }
                                                }
                                            }

                                            MapContainerFragment.loader.dismiss();

                                            if (drivers.size() > 0) {
                                                final String taxis_numbers[] = new String[drivers.size()];

                                                for (int i = 0; i < drivers.size(); i++) {
                                                    taxis_numbers[i] = String.format(Locale.US, "%s", drivers.get(i).getTaxi_num());
                                                }

                                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                                LayoutInflater factory = LayoutInflater.from(getContext());
                                                final View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

                                                adb.setView(textEntryView);

                                                TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
                                                textview.setText(getContext().getString(R.string.select_driver_to_contact));
                                                textview = (TextView) textEntryView.findViewById(R.id.msg);

                                                textview.setText(taxis_numbers[0]);
                                                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                                textview.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Log.i("IQTaxi", String.format(Locale.US, "callid: %s id: %s taxino: %s", call.getCallID(), drivers.get(0).getId(), drivers.get(0).getTaxi_num()));

                                                        // Uses the taxi number parsed from the first legacy
                                                        // driver line.
                                                        MapContainerFragment.send_message_to_driver(drivers.get(0).getTaxi_num(), call.getCallID(), "1");
                                                        Activity activity = (Activity) getContext();
                                                        activity.finish();
                                                    }
                                                });

                                                Button btnCancel = (Button) textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
                                                Button btnOK = (Button) textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
                                                btnOK.setText(getContext().getResources().getText(R.string.ok));
                                                btnCancel.setText(getContext().getResources().getString(R.string.Cancel));

                                                final AlertDialog alert = adb.create();

                                                btnOK.setVisibility(View.GONE);

                                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alert.dismiss();
                                                    }
                                                });

                                                alert.show();
                                            } else {
                                                CreateGenerigDialog();
                                            }
                                        } else {
                                            CreateGenerigDialog();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.i("IQTaxi", "post response error: " + error);
                                        MapContainerFragment.loader.dismiss();
                                        Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        postRequest.setShouldCache(false);

                        // Add the request to the RequestQueue.
                        queue_request.add(postRequest);

                    }
                }


            }
        });



        // Server switches decide the remaining buttons. Contact uses INVISIBLE, which keeps its
        // space in the bar, while pay and rate use GONE, which removes theirs.
        if (!ServerSettingHandler.contactDriverEnabled(getContext())){
            call_contact.setVisibility(View.INVISIBLE);
        }
        else {
            call_contact.setVisibility(View.VISIBLE);
        }

        // When payment is enabled, the price label is also forced visible.
        if (!ServerSettingHandler.paymentEnabled(getContext())) {
            call_pay.setVisibility(View.GONE);
        }
        else {
            call_pay.setVisibility(View.VISIBLE);
            call_price.setVisibility(View.VISIBLE);
        }

        // With rating off, both the rate button and the rating text are hidden.
        if (!ServerSettingHandler.ratingEnabled(getContext())){
            call_rate.setVisibility(View.GONE);
            call_rating.setVisibility(View.GONE);
        }
        else {
            call_rate.setVisibility(View.VISIBLE);
            call_rating.setVisibility(View.VISIBLE);
        }


        // Tags the row with its position, for example call_row_3, so it can be found by that tag.
        view.setTag("call_row_" + position);
        return view;
    }

    /**
     * Recreates this call's pickup as the pending request and opens the map screen in its waiting
     * state. Coordinates are stored as integer micro-degrees, one taxi and one passenger are
     * requested, and the note and destination are left empty.
     */
    public void repeat_call_function(Call call) {
        int pick_up_lat, pick_up_long;

        // GeoX is the longitude and GeoY the latitude.
        pick_up_long = coordinatesFromStringToDouble(call.getGeoX());
        pick_up_lat = coordinatesFromStringToDouble(call.getGeoY());

        JSONObject taxis_and_pass = new JSONObject();
        try {
            taxis_and_pass.put("pick_up_address", call.getRoadName());
            taxis_and_pass.put("pick_up_city", call.getMunicipality());
            taxis_and_pass.put("note", "");
            taxis_and_pass.put("pick_up_long", pick_up_long);
            taxis_and_pass.put("pick_up_lat", pick_up_lat);
            taxis_and_pass.put("taxis_num", "1");
            taxis_and_pass.put("pass_num", "1");
            taxis_and_pass.put("destination", "");
            taxis_and_pass.put("adjusted_address_num", call.getRoadNo().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The saves run only when at least one key made it into the JSON.
        if (taxis_and_pass.length() != 0) {

            // Persists the whole request, plus the pickup address, city and integer coordinates
            // separately.
            CallDataHandler.save_call_taxi_data(getContext(), taxis_and_pass);
            CallDataHandler.save_pick_up_address(getContext(), call.getRoadName());
            CallDataHandler.save_pick_up_city(getContext(), call.getMunicipality());
            CallDataHandler.save_pick_up_long_int(getContext(), pick_up_long);
            CallDataHandler.save_pick_up_lat_int(getContext(), pick_up_lat);


        }

        Log.i("IQTaxi", "Place call clicked");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both preference flags are written as false before the map activity is launched.
        preferences.edit().putBoolean("get_taxis_flag", false).apply();
        preferences.edit().putBoolean("is_appointment", false).apply();

        Intent intent = new Intent(getContext(), MapActivity.class);
        // The change_to_wait extra is set to yes.
        intent.putExtra("change_to_wait", "yes");
        getContext().startActivity(intent);


        // Calls the navigation drawer's side-bar visibility change after launching the map.
        NavigationDrawerFragment.change_visibility_side_bar();
        Log.i("IQTaxi", "repeat call: get_taxis_flag");
    }
    /**
     * Parses a coordinate string that may use a comma as its decimal separator and returns it as
     * integer micro-degrees, truncating toward zero; for example 23,5 becomes 23.5 and then
     * 23500000. A non-numeric string makes Double.valueOf throw NumberFormatException.
     */
    private int coordinatesFromStringToDouble(String coordinate){
        double value = Double.valueOf(coordinate.replace(",", "."));

        double exp = 6;
        double r = Math.pow(10,exp);
        int coordinate_value = (int)(value*r);
        return coordinate_value;
    }

    /**
     * Holds the most recent call-detail task; each pay click replaces it.
     */
    private GetCallDetailsTask get_call_details_task;

    /**
     * Starts GetCallDetailsTask with this adapter as its listener, the user token, the call id and
     * an empty final argument. The result comes back through one of the GetCallDetailsIF methods
     * below.
     */
    private void get_details(String call_id){
        get_call_details_task = new GetCallDetailsTask(this);


        get_call_details_task.executeWithToken(getContext(), UserProfileHandler.token(getContext()), call_id, "");

    }
    /**
     * Legacy call-detail result, where callInfo holds one record per call. With several records,
     * the user chooses one by index, labelled Call: 0, Call: 1 and so on; otherwise the first
     * record goes straight to pay.
     */
    @Override
    public void GetCallDetailsTaskCompleted(JSONObject result) {

        Log.i("IQTaxi","GetCallDetailsTaskCompleted: " +  result.toString());


        try {
            // A missing callInfo array, or an empty one reaching getJSONObject(0), ends in the
            // catch with only a stack trace.
            final JSONArray finalCallInfo = result.getJSONArray("callInfo");
            if (finalCallInfo.length() > 1)
            {
                Log.i("IQTaxi", String.format("GetCallDetailsTaskCompleted (multiple calls): %s", result.toString()));

                String[] taxis_numbers = new String[finalCallInfo.length()];

                for (int i = 0; i < finalCallInfo.length(); i++)
                    taxis_numbers[i] = String.format("Call: %d", i);

                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.select_call_to_pay))
                        .setItems(taxis_numbers, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int which) {

                                Log.i("IQTaxi", String.format("Call: %d Clicked", which));

                                try {
                                    // which is the chosen item's index, so it selects the matching
                                    // callInfo record.
                                    pay(finalCallInfo.getJSONObject(which));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialoginterface, int i) {

                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            else
            {
                Log.i("IQTaxi", String.format("GetCallDetailsTaskCompleted (one call): %s", result.toString()));

                pay(finalCallInfo.getJSONObject(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * New-API call-detail result: it always shows the chooser, even for a single call, and pays
     * the chosen entry through payNew.
     */
    @Override
    public void GetCallDetailsTaskCompletedNewApi(final CallStatusInfoResult.CallStatusInfo_Response response) {
        final CallStatusInfo[] finalCallInfo = response.getCallsInfo();

            String[] taxis_numbers = new String[finalCallInfo.length];

            for (int i = 0; i < finalCallInfo.length; i++)
                taxis_numbers[i] = String.format("Call: %d", i);

            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.select_call_to_pay))
                    .setItems(taxis_numbers, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int which) {

                            Log.i("IQTaxi", String.format("Call: %d Clicked", which));

                            // Wraps the chosen entry in a one-element array because payNew reads
                            // only index 0.
                            payNew(new CallStatusInfo[]{finalCallInfo[which]});
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialoginterface, int i) {

                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
        }


    /**
     * The new API's answer for the chosen call, read as the legacy callInfo record that pay()
     * takes: the driver's state stands for the legacy taxiStatus, the pickup goes in micro-degrees.
     */
    public void payNew(CallStatusInfo[] call_status_infos) {
        // Only the first element is converted.
        CallStatusInfo info = call_status_infos[0];
        JSONObject call = new JSONObject();
        try {
            call.put("CallID", info.getCallID());
            // Micro-degrees by truncation, for example 23.5 becomes 23500000, matching what
            // PerformPayment reads with optInt.
            call.put("Latitude", (int) (info.getPickupLat() * 1E6));
            call.put("Longitude", (int) (info.getPickupLng() * 1E6));
            call.put("payment_status", info.getPaymentStatus());
            // Without a driver status the legacy taxiStatus is 0, which is not one of the statuses
            // pay accepts, so an unpaid call then gets the not-picked-up notice.
            call.put("taxiStatus", info.getDriverStatus() != null ? info.getDriverStatus().getId() : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reuses the legacy payment logic by handing the built record to pay.
        pay(call);
    }
    /**
     * A failed detail fetch is only logged; the user sees no message.
     */
    @Override
    public void GetCallDetailsTaskFailedWithError(String e) {
        Log.i("IQTaxi","GetCallDetailsTaskFailedWithError: " + e);
    }

    /**
     * Asks the payment service for the call's payment info. When it returns a URL and a positive
     * cost, it opens PaymentsWebView full screen for that payment.
     */
    private void PerformPayment(JSONObject call){
        MapContainerFragment.loader.setTitle(getContext().getResources().getString(R.string.sending_request));
        MapContainerFragment.loader.setMessage("");
        MapContainerFragment.loader.show();
        // optInt returns 0 for a missing or non-numeric CallID, Latitude or Longitude instead of
        // throwing.
        final int callid = call.optInt("CallID");

        // Passes the call id and the integer coordinates; the answer is delivered to the listener
        // below.
        Service.checkPaymentInfo(getContext(), callid, call.optInt("Latitude"), call.optInt("Longitude"),
                new BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo>() {
                    @Override
                    public void onResultReady(ClientPaymentInfoResult.ClientPaymentInfo clientPaymentInfo, int call, int function_no) {

                        MapContainerFragment.loader.dismiss();
                        // All three conditions must hold: a result, a non-empty payments URL and a
                        // cost above zero; otherwise the loader simply closes.
                        if (clientPaymentInfo != null && clientPaymentInfo.getPaymentsURL().length() > 0 && clientPaymentInfo.getCost() > 0){

                            // The URL is handed over through a static field of PaymentsWebView,
                            // set before the dialog is created.
                            PaymentsWebView.paymentsURL = clientPaymentInfo.getPaymentsURL();
                            PaymentsWebView dialogFragment = new PaymentsWebView();
                            // Enables payment for this cost and call id; the listener only logs
                            // the amount and the outcome.
                            dialogFragment.setPerformPayment(true, clientPaymentInfo.getCost(), callid, new PaymentsWebView.PaymentListener() {
                                @Override
                                public void PaymentResult(PaymentsWebView dialog, boolean result) {
                                    Log.i("IQTaxi", "Payment Result : " + dialog.getAmount() + "\t" + result);
                                }
                            });
                            // Uses the full-screen dialog style and is shown under the tag
                            // presentation_dialog_fragment.
                            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                            dialogFragment.show(custom_context.getFragmentManager(), "presentation_dialog_fragment");
                        }

                    }

                    @Override
                    public boolean onFailure(String error_code, String error_description, int function_no) {
                        MapContainerFragment.loader.dismiss();
                        // Returns false after dismissing the loader, without a message to the
                        // user.
                        return false;
                    }
                });

    }


    /**
     * Acts on a legacy callInfo record. payment_status 1 shows the already-paid notice; 0 pays
     * when taxiStatus is one of the four listed values and otherwise warns that the taxi has not
     * picked up; -1 or any other value does nothing. A missing key throws inside getInt and ends
     * in the catch with no dialog.
     */
    public void pay(JSONObject call) {
        try {
            Integer payment_status = call.getInt("payment_status");
            Integer taxiStatus = call.getInt("taxiStatus");
            switch (payment_status) {
                case -1:

                    break;
                case 0:

                    // For example, an unpaid call with taxiStatus 3 proceeds to PerformPayment,
                    // while taxiStatus 0 gets the notice.
                    if (taxiStatus == 3 || taxiStatus == 254 || taxiStatus == 8 || taxiStatus == 9)
                    {
                        PerformPayment(call);
                    }
                    else
                    {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getString(R.string.alert))
                                .setMessage(getContext().getString(R.string.taxi_not_picked_up))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }

                    break;
                // Status 1 shows a non-cancelable notice that the call is already paid.
                case 1:

                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.alert))
                            .setMessage(getContext().getString(R.string.already_paid_call))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins a label and a value as HTML with the label in bold, mirrored for right-to-left
     * layouts. For Price and 5.00 this gives <b>Price:</b> 5.00, or 5.00 <b>:Price</b> when the
     * layout direction is RTL.
     */
    private String localized_string(Context context, String first_part, String second_part) {
        String final_string;
        if (context.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL)
            final_string = String.format(Locale.US, "%s <b>:%s</b>", second_part, first_part);
        else
            final_string = String.format(Locale.US, "<b>%s:</b> %s", first_part, second_part);
        return final_string;
    }

    /**
     * Builds the repeat-call confirmation as HTML lines for pickup, optional road number and
     * destination, with bold labels placed according to the layout direction. A road number of 0
     * omits its line, giving two lines instead of three.
     */
    private String get_repeat_alert_message(Context context, String first_part, Integer second_part, String title) {
        String final_string;
        if (context.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL) {
            if (second_part == 0)
                final_string = String.format(Locale.US, "%s <b>:%s</b> <br/> %s <b>:%s</b>", first_part, context.getString(R.string.pickup_word), title, context.getString(R.string.app_destination));
            else
                final_string = String.format(Locale.US, "%s <b>:%s</b> <br/> %s <b>:%s</b> <br/> %s <b>:%s</b>", first_part, context.getString(R.string.pickup_word), second_part.toString(), context.getString(R.string.calls_roadno), title, context.getString(R.string.app_destination));

        } else {
            // Left-to-right form: each bold label comes first, followed by its value, one pair per
            // line.
            if (second_part == 0)
                final_string = String.format(Locale.US, "<b>%s:</b> %s <br/> <b>%s:</b> %s", context.getString(R.string.pickup_word), first_part, context.getString(R.string.app_destination), title);
            else
                final_string = String.format(Locale.US, "<b>%s:</b> %s <br/> <b>%s:</b> %s <br/>  <b>%s:</b> %s", context.getString(R.string.pickup_word), first_part, context.getString(R.string.calls_roadno), second_part.toString(), context.getString(R.string.app_destination), title);

        }
        return final_string;
    }


    /**
     * Queue passed into update_favorites; it is set by the legacy block save and by every
     * favourite save.
     */
    RequestQueue update_request;
    /**
     * Records a block or favourite mark for a driver. query_type 10 or 11 is mapped to the
     * RestrictType with that id on the new API, or sent as the type parameter on the legacy one.
     * queue is used only by the legacy route, and success on either route opens dialogForUpdFav.
     */
    public void update_favorites(int DriverID, RequestQueue queue, Integer query_type, String comments,String alias) {

        if (Service.isNewAPIAvailable(getContext())){
            RestrictType restrictType = RestrictType.unmarked;
            // Scans every RestrictType and keeps the last one whose id equals query_type; with no
            // match, the request stays unmarked.
            for (RestrictType restrict_type : RestrictType.values()){
                if (restrict_type.getId() ==   query_type){
                    restrictType = restrict_type;
                }
            }
            MarkDriverRequest markDriverRequest = new MarkDriverRequest();
            markDriverRequest.setMarkType(restrictType);
            markDriverRequest.setDriverId(DriverID);
            markDriverRequest.setAlias(alias);
            // The comment is set only when non-empty, so an empty comment is left out of the
            // request.
            if(comments.length() != 0){
                markDriverRequest.setComments(comments);
            }
            // Only success is handled here; failures fall to the base listener's default.
            DriversHandler.sharedInstance(getContext()).markDriver(markDriverRequest, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
                @Override
                public void onResultReady(UpdateResult.UpdateResponse updateResponse, int call, int function_no) {
                    dialogForUpdFav();
                }
            });
        }else {
            // Legacy update: tp upd with the mark type, driver id, encoded token and alias, plus
            // the encoded comment when there is one.
            JSONObject update = new JSONObject();


            try {
                update.put("tp", "upd");
                update.put("type", query_type);
                update.put("DriverID", DriverID);
                update.put("token", Uri.encode(UserProfileHandler.token(getContext())));
                if (comments.length() != 0)
                    update.put("cmnt", Uri.encode(comments));
                update.put("alias",Uri.encode(alias));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (update.toString() != null) {

                String paramString;
                // After the first ampersand becomes a question mark, any remaining spaces are
                // replaced with %20 so the query stays a valid URL.
                paramString = JsonParamsToString.convertToString(update).replaceFirst("&", "?").replace(" ", "%20");



                // Sent to the favourites page under the web server URL, not to the postfix URL
                // that the driver lookups use.
                final String url = ServerSettingHandler.web_server_url(getContext()) + "UserDriverFav.aspx" + paramString;


                // The reply must parse as JSON to reach the success path; its body is not
                // inspected before the confirmation dialog.
                JsonObjectRequest postRequest = new JsonObjectRequest(
                        Request.Method.GET,
                        url, null,

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                dialogForUpdFav();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {


                                // A failed update only prints to standard output; no dialog
                                // appears.
                                System.out.println("RESPONS_ERR");

                            }
                        }

                );

                postRequest.setShouldCache(false);
                // Runs on whichever queue the caller passed in.
                queue.add(postRequest);
            }
        }

    }

    /**
     * These flags gate the block and favourite dialogs in getView; both start true.
     */
    Boolean completed_get_favorites=true;
    Boolean completed_get_blocked=true;
    /**
     * Reloads the user's blocked and favourite drivers and rebuilds the eight lists from them. It
     * then finishes the current activity and starts CallsActivity with the lists as extras, so the
     * calls screen is rebuilt with the new marks.
     */
    public void get_blocked_fav() {
        if (Service.isNewAPIAvailable(getContext())){
            DriversHandler.sharedInstance(getContext()).getMarkedDrivers(new BaseServiceHandler.OnResultReadyListener<MarkedDriversResult.MarkedDrivers_Response>() {
                @Override
                public void onResultReady(MarkedDriversResult.MarkedDrivers_Response markedDrivers_response, int call, int function_no) {

                    // Whether or not any drivers come back, all eight lists are replaced with new
                    // ones before the restart, so marks removed on the server disappear too.
                    if (markedDrivers_response.getDrivers().length > 0){
                        blocked_taxis = new ArrayList<>();
                        driver_ids_blocked = new ArrayList<>();
                        favorites_taxis = new ArrayList<>();
                        driver_ids = new ArrayList<>();
                        favorites=new ArrayList<>();
                        blocked =new ArrayList<>();
                        alias_fav=new ArrayList<>();
                        alias_blocked=new ArrayList<>();

                        for (MarkedDriverInfo driverInfo : markedDrivers_response.getDrivers()) {
                            // Mark type 10 feeds the blocked lists and 11 the favourite lists;
                            // other types are skipped.
                            if (driverInfo.getMarkType().getId() == 10) {
                                int taxino = driverInfo.getTaxiNo();
                                int driver_id = driverInfo.getDriverId();

                                String TaxiShift = driverInfo.getTaxiShift();

                                String taxino_shift;
                                // A shift value other than a single space is appended to the taxi
                                // number; taxi 57 with shift A gives 57A.
                                if (!TaxiShift.equalsIgnoreCase(" "))
                                    taxino_shift =  taxino + TaxiShift;
                                else
                                    taxino_shift = String.valueOf(taxino);

                                blocked.add(taxino_shift);
                                blocked_taxis.add(String.valueOf(taxino));
                                driver_ids_blocked.add(driver_id);

                                String alias=driverInfo.getAlias();
                                alias_blocked.add(alias);
                            }
                            if (driverInfo.getMarkType().getId() == 11) {
                                int taxino = driverInfo.getTaxiNo();
                                int driver_id = driverInfo.getDriverId();

                                String TaxiShift = driverInfo.getTaxiShift();

                                String taxino_shift;
                                if (!TaxiShift.equalsIgnoreCase(" "))
                                    taxino_shift =  taxino + TaxiShift;
                                else
                                    taxino_shift = String.valueOf(taxino);

                                favorites.add(taxino_shift);
                                favorites.add(String.valueOf(taxino));
                                driver_ids.add(driver_id);

                                String alias=driverInfo.getAlias();
                                alias_fav.add(alias);
                            }
                        }
                    }
                    else {
                        blocked_taxis = new ArrayList<>();
                        driver_ids_blocked = new ArrayList<>();
                        favorites_taxis = new ArrayList<>();
                        driver_ids = new ArrayList<>();
                        favorites = new ArrayList<>();
                        blocked = new ArrayList<>();
                        alias_fav = new ArrayList<>();
                        alias_blocked = new ArrayList<>();
                    }
                    // The argument bundle is also what gets passed to CallsActivity as intent
                    // extras.
                    CallsFragment callsFragment = new CallsFragment();
                    Bundle args = new Bundle();
                    args.putStringArrayList("fav", favorites_taxis);
                    args.putStringArrayList("block", blocked_taxis);
                    args.putStringArrayList("full_block", blocked);
                    args.putStringArrayList("full_fav", favorites);
                    args.putIntegerArrayList("favorite_drivers", driver_ids);
                    args.putIntegerArrayList("blocked_drivers", driver_ids_blocked);
                    args.putStringArrayList("fav_alias", alias_fav);
                    args.putStringArrayList("block_alias",alias_blocked);
                    callsFragment.setArguments(args);

                    // The current activity is finished before the new CallsActivity is started
                    // from the same context.
                    final Activity activity = (Activity) getContext();
                    activity.finish();

                    Intent intent = new Intent(getContext(), CallsActivity.class);
                    intent.putExtras(args);
                    getContext().startActivity(intent);

                }

                @Override
                public boolean onFailure(String error_code, String error_description, int function_no) {
                    Log.i("IQTaxi", "Error Response: " + error_description);
                    // A failure only logs and shows a toast; the lists and the screen are left
                    // unchanged.
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return super.onFailure(error_code, error_description, function_no);
                }
            });
        }
        else {
            // Legacy fetch: tp get with the encoded token, sent to the favourites page.
            JSONObject get = new JSONObject();
            try {
                get.put("tp", "get");
                get.put("token", Uri.encode(UserProfileHandler.token(getContext())));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (get.toString() != null) {

                String paramString;


                paramString = JsonParamsToString.convertToString(get).replaceFirst("&", "?");


                final String url = ServerSettingHandler.web_server_url(getContext()) + "UserDriverFav.aspx" + paramString;


                JsonObjectRequest postRequest = new JsonObjectRequest(
                        Request.Method.GET,
                        url, null,

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                Log.i("IQTaxi", "Response of Call_Results: " + response);

                                try {
                                    // error_code 0 means success; any other code shows a toast and
                                    // keeps the current screen.
                                    int error_code = response.getInt("error_code");

                                    if (error_code == 0) {

                                        if (response.getJSONArray("drivers").length() > 0) {
                                            JSONArray array = response.getJSONArray("drivers");


                                            blocked_taxis = new ArrayList<>();
                                            driver_ids_blocked = new ArrayList<>();
                                            favorites_taxis = new ArrayList<>();
                                            driver_ids = new ArrayList<>();
                                            favorites = new ArrayList<>();
                                            blocked = new ArrayList<>();
                                            alias_fav = new ArrayList<>();
                                            alias_blocked = new ArrayList<>();

                                            for (int i = 0; i < array.length(); i++) {

                                                // restrict_type 10 and 11 split entries into the
                                                // blocked and favourite lists, as on the service
                                                // route. A missing field throws and lands in the
                                                // catch, which shows a toast.
                                                if (array.getJSONObject(i).getInt("restrict_type") == 10) {
                                                    int taxino = array.getJSONObject(i).getInt("TaxiNo");
                                                    int driver_id = array.getJSONObject(i).getInt("DriverID");

                                                    //----- SHIFT TAXI
                                                    String TaxiShift = array.getJSONObject(i).getString("TaxiShift");

                                                    String taxino_shift;
                                                    if (!TaxiShift.equalsIgnoreCase(" "))
                                                        taxino_shift =  "" + taxino + TaxiShift;
                                                    else
                                                        taxino_shift = "" + taxino;
                                                    //----- SHIFT TAXI

                                                    blocked.add(taxino_shift);
                                                    blocked_taxis.add("" + taxino);
                                                    driver_ids_blocked.add(driver_id);
                                                    String alias=array.getJSONObject(i).getString("alias");
                                                    alias_blocked.add(alias);
                                                }
                                                if (array.getJSONObject(i).getInt("restrict_type") == 11) {
                                                    int taxino = array.getJSONObject(i).getInt("TaxiNo");
                                                    int driver_id = array.getJSONObject(i).getInt("DriverID");

                                                    //----- SHIFT TAXI
                                                    String TaxiShift = array.getJSONObject(i).getString("TaxiShift");

                                                    String taxino_shift;
                                                    if (!TaxiShift.equalsIgnoreCase(" "))
                                                        taxino_shift = "" + taxino + TaxiShift;
                                                    else
                                                        taxino_shift = "" + taxino;
                                                    //----- SHIFT TAXI

                                                    favorites.add(taxino_shift);
                                                    favorites.add("" + taxino);
                                                    driver_ids.add(Integer.valueOf(driver_id));
                                                    String alias=array.getJSONObject(i).getString("alias");
                                                    alias_fav.add(alias);

                                                }

                                            }
                                        } else {
                                            blocked_taxis = new ArrayList<>();
                                            driver_ids_blocked = new ArrayList<>();
                                            favorites_taxis = new ArrayList<>();
                                            driver_ids = new ArrayList<>();
                                            favorites = new ArrayList<>();
                                            blocked = new ArrayList<>();
                                            alias_fav = new ArrayList<>();
                                            alias_blocked = new ArrayList<>();
                                        }

                                        CallsFragment callsFragment = new CallsFragment();
                                        Bundle args = new Bundle();
                                        args.putStringArrayList("fav", favorites_taxis);
                                        args.putStringArrayList("block", blocked_taxis);
                                        args.putStringArrayList("full_block", blocked);
                                        args.putStringArrayList("full_fav", favorites);
                                        args.putIntegerArrayList("favorite_drivers", driver_ids);
                                        args.putIntegerArrayList("blocked_drivers", driver_ids_blocked);

                                        args.putStringArrayList("fav_alias",alias_fav);
                                        args.putStringArrayList("block_alias",alias_blocked);


                                        callsFragment.setArguments(args);



                                        final Activity activity = (Activity) getContext();
                                        activity.finish();

                                        Intent intent = new Intent(getContext(), CallsActivity.class);
                                        intent.putExtras(args);
                                        getContext().startActivity(intent);

                                    } else {
                                        Log.i("IQTaxi", getContext().getResources().getString(R.string.something_went_wrong));
                                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("IQTaxi", "Error Response: " + error);
                                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();

                            }
                        }
                );

                postRequest.setShouldCache(false);
                // Queued on blocked_request, which getView creates on its first run.
                blocked_request.add(postRequest);
            }
        }

    }

    /**
     * Confirms a saved mark; its OK button triggers get_blocked_fav, which refreshes the lists and
     * restarts the calls screen.
     */
    private void dialogForUpdFav() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.custom_alert_standard, null);

        adb.setView(textEntryView);

        TextView textview = (TextView) textEntryView.findViewById(androidx.media.R.id.title);
        textview.setText(R.string.alert);
        textview = (TextView) textEntryView.findViewById(R.id.msg);
        textview.setText(getContext().getResources().getString(R.string.saved_fav_block_confirm));
        textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        Button btnCancel = (Button)textEntryView.findViewById(R.id.cancelTaxiNegativeButton);
        Button btnOK = (Button)textEntryView.findViewById(R.id.cancelTaxiPositiveButton);
        btnOK.setText(getContext().getResources().getText(R.string.ok));
        // Single-button confirmation, so the second button is removed.
        btnCancel.setVisibility(View.GONE);

        final AlertDialog alert = adb.create();

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds an argument bundle from the current lists before get_blocked_fav replaces
                // them; the refreshed screen gets its extras from get_blocked_fav instead.
                CallsFragment callsFragment = new CallsFragment();
                Bundle args = new Bundle();

                args.putStringArrayList("fav", favorites_taxis);
                args.putStringArrayList("block", blocked_taxis);
                args.putStringArrayList("full_block", blocked);
                args.putStringArrayList("full_fav", favorites);
                args.putIntegerArrayList("favorite_drivers", driver_ids);
                args.putIntegerArrayList("blocked_drivers", driver_ids_blocked);

                args.putStringArrayList("fav_alias",alias_fav);
                args.putStringArrayList("block_alias",alias_blocked);


                callsFragment.setArguments(args);

                // The reload is asynchronous, so the dismiss that follows closes this dialog while
                // the lookup is still running.
                get_blocked_fav();


                alert.dismiss();




            }
        });

        alert.show();
    }

    /**
     * Rounds to a number of decimal places by applying Math.round to a scaled value: 4.26 with one
     * place scales to 42.6, rounds to 43 and gives 4.3. Halves round up, so 2.25 with one place
     * gives 2.3.
     */
    private static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * Contact-unavailable notice: dismisses the shared loader first, then shows a non-cancelable
     * dialog whose OK button just closes it.
     */
    private void CreateGenerigDialog() {

        MapContainerFragment.loader.dismiss();

        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.contact_not_available))
                .setMessage(getContext().getString(R.string.call_not_available_for_contact))
                .setNegativeButton(getContext().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }
}
