package com.example.kostas.iqtaxi;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Handlers.PoisHandler;
import PelteVex.Models.Calls.CancelRequest;
import PelteVex.Models.Calls.CancelResult;
import PelteVex.Models.POIs.POI;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import definitions.CallUnexpectedKilled;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;
import map.PolygonWrapper;

import misc.BaseServiceHandler;
import misc.FavoritesHandler;
import misc.JsonParamsToString;
import objects.CallResult;
import objects.Favorite;
import org.json.JSONException;
import org.json.JSONObject;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment implements MapWrapperMapFragment.OnMapReadyListener,
        Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener, GetCallDetailsIF {

    public static ArrayList<CallResult> call_results_array;
    static SharedPreferences shared_preferences;
    private static String selected_car_type;
    public static RequestQueue queue_request;
    MapWrapper map_2;
    PolygonWrapper nearby_polygon;
    String call_id;
    LinearLayout call_results_container;
    Boolean get_vehtypes;
    LocationManager manager;
    AlertDialog alertGPS;
    Boolean gpsEnabled;
    MapWrapperMarker marker_for_est_time_info;
    private LocationSearchView mapContainerPickupAddressLocationSearchView;
    protected AsyncTask<LatLng, Void, Address> geocodeMarkerTask;
    protected Timer geocodeTimer;

    /**
     * who_canceled selects the follow-up: 0 only logs, 2 offers to repeat the call, and other
     * values show no dialog. The map is cleared and default mode restored in every successful
     * case.
     */
    public void cancel_call_new(final int who_canceled, final String call_id) {
        // The stored killed-call record is reset before the request is sent, so it is cleared even
        // if the cancel request fails.
        save_empty_killed_call();
        if (Service.isNewAPIAvailable(getActivity())) {
            CancelRequest request = new CancelRequest();
            // call_id must be a decimal integer string here; Integer.parseInt throws
            // NumberFormatException otherwise.
            request.setCallId(Integer.parseInt(call_id));

            CallsHandler.sharedInstance(getActivity()).cancel(request, new BaseServiceHandler.OnResultReadyListener<CancelResult.Cancel_Response>() {
                @Override
                public void onResultReady(CancelResult.Cancel_Response result, int total, int code) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if (who_canceled != 0) {
                        if (who_canceled == 2) {
                            builder.setTitle(getResources().getString(R.string.no_taxis_found))
                                    .setMessage(getResources().getString(R.string.repeat_call_msg))
                                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            debug("clicked no repeat");
                                        }
                                    })
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Choosing to repeat puts the screen straight back
                                            // into waiting-for-taxi mode.
                                            change_to_waiting_taxi_mode();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    } else {
                        debug("Call canceled by me");
                    }
                    map_2.clear();
                    restore_to_default_mode();


                    // The results panel is hidden only after a successful response. On failure,
                    // only the toast is shown.
                    if (call_results_container.getVisibility() == View.VISIBLE) {
                        call_results_container.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean onFailure(String errorMsg, String errorDetail, int code) {
                    Toast.makeText(getActivity(), (getResources().getText(R.string.something_went_wrong)), Toast.LENGTH_LONG).show();
                    return super.onFailure(errorMsg, errorDetail, code);
                }
            });
        } else {
            String client_call_id;
            client_call_id = shared_preferences.getString("clientcallid", "");
            JSONObject json_info = new JSONObject();
            try {
                json_info.put("tp", "cc");
                json_info.put("calltype", "call");
                json_info.put("CallID", call_id);
                json_info.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_info.put("clientcallid", Uri.encode(client_call_id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_info.toString() != null) {
                String json = JsonParamsToString.convertToString(json_info);
                // The first "&" from the parameter string becomes the query-string "?". For
                // example, "&tp=cc&calltype=call" becomes "?tp=cc&calltype=call". This relies on
                // convertToString putting a separator before the first parameter.
                json = json.replaceFirst("&", "?");
                String call_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())) + json;
                debug("Cancel Call URL: " + call_url);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, call_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Cancel Call", "Response from Cancel Call 2: " + response);
                                // Success is any response containing "OK" as a substring, not an
                                // exact match.
                                boolean call_canceled = response.contains("OK");
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                if (call_canceled) {
                                    if (who_canceled != 0) {
                                        if (who_canceled == 2) {
                                            builder.setTitle(getResources().getString(R.string.no_taxis_found))
                                                    .setMessage(getResources().getString(R.string.repeat_call_msg))
                                                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            debug("clicked no repeat");
                                                        }
                                                    })
                                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            change_to_waiting_taxi_mode();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }
                                    } else {
                                        debug("Call canceled by me");
                                    }
                                    map_2.clear();
                                    restore_to_default_mode();

                                } else {
                                    // On a response without "OK", the map and mode are left as
                                    // they are. The results panel is still hidden below.
                                    debug("Couldn't cancel call " + MapContainerFragment.this.call_id);
                                }

                                if (call_results_container.getVisibility() == View.VISIBLE) {
                                    call_results_container.setVisibility(View.GONE);
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Cancel Call", "Error Response when Cancelling Call 3: " + error);
                        Toast.makeText(getActivity(), (getResources().getText(R.string.something_went_wrong)), Toast.LENGTH_LONG).show();
                    }
                });
                // The tag lets queued cancel requests be found or cancelled by name in the shared
                // queue.
                stringRequest.setTag("cancel_call");

                queue_request.add(stringRequest);
            }

        }

    }


    /**
     * Static, so it uses the passed context rather than the fragment. call_results_array must
     * already be set, because size() is read unguarded.
     */
    public static void cancel_taxi(final Context context, final String taxi_id, final String comments, final String taxi_no, final String driver_id) {
        final String client_call_id;
        // With a single result, the array is left intact. With several, only the first entry whose
        // taxi number matches, ignoring case, is removed, and the loop stops at once so the index
        // shift after remove does not matter.
        if (call_results_array.size() > 1) {
            //remove the driver with taxi= taxi_no from the array.
            for (int d = 0; d < call_results_array.size(); d++) {
                if (call_results_array.get(d).getTaxi_no().equalsIgnoreCase(taxi_no)) {
                    call_results_array.remove(d);
                    break;
                }
            }
        }
        // The killed-call id and time are reset, but the driver id is saved.
        CallUnexpectedKilled.save_killed_call_id(context, "");
        CallUnexpectedKilled.save_killed_time(context, 0L);
        CallUnexpectedKilled.save_killed_driver_id(context, driver_id);
        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        client_call_id = shared_preferences.getString("clientcallid", "");

        if (Service.isNewAPIAvailable(context)) {
            CancelRequest request = new CancelRequest();
            request.setComments(comments);
            // Both driver_id and taxi_id must parse as integers in this branch. A null driver_id
            // throws here, while the older branch below tolerates it.
            request.setDriverID(Integer.parseInt(driver_id));
            request.setCallId(Integer.parseInt(taxi_id));

            CallsHandler.sharedInstance(context).cancel(request, new BaseServiceHandler.OnResultReadyListener<CancelResult.Cancel_Response>() {
                @Override
                public void onResultReady(CancelResult.Cancel_Response result, int total, int code) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.call_canceled))
                            .setMessage(context.getString(R.string.call_canceled))
                            .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setCancelable(false)
                            .create();
                    alertDialog.show();
                }

                @Override
                public boolean onFailure(String errorMsg, String errorDetail, int code) {
                    Toast.makeText(context, context.getResources().getText(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    return super.onFailure(errorMsg, errorDetail, code);
                }
            });
        } else {
            JSONObject json_info = new JSONObject();
            try {
                json_info.put("tp", "cc");
                json_info.put("calltype", "call");
                json_info.put("CallID", taxi_id);
                json_info.put("token", Uri.encode(UserProfileHandler.token(context)));
                json_info.put("clientcallid", Uri.encode(client_call_id));
                // Without a driver id, only driver_id=0 is sent; the taxi number and comments are
                // omitted.
                if (driver_id != null) {
                    json_info.put("taxi", taxi_no);
                    json_info.put("comments", Uri.encode(comments));
                    json_info.put("driver_id", driver_id);
                } else {
                    json_info.put("driver_id", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_info.toString() != null) {
                String json = JsonParamsToString.convertToString(json_info);
                // The same "&" to "?" rewrite as in cancel_call_new. Spaces and newlines left in
                // any value are then turned into %20 so the GET URL stays a single, valid line.
                json = json.replaceFirst("&", "?");
                json = json.replace(" ", "%20");
                json = json.replace("\n", "%20");
                String call_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(context), ServerSettingHandler.postfix_url(context)) + json;
                System.out.println("Cancel 2 Taxi URL: " + call_url);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, call_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Cancel Call", "Response from Cancel Call: " + response);
                                // As above, any "OK" substring counts as success. Otherwise a
                                // short toast is shown instead of the dialog.
                                boolean call_canceled = response.contains("OK");
                                if (call_canceled) {

                                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                                            .setTitle(context.getResources().getString(R.string.call_canceled))
                                            .setMessage(context.getString(R.string.call_canceled))
                                            .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .create();
                                    alertDialog.show();


                                } else {
                                    Toast.makeText(context, context.getResources().getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    debug("Couldn't cancel taxi " + taxi_id);
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Cancel Call 5", "Error Response when Cancelling Call: " + error);
                        Toast.makeText(context, context.getResources().getText(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                stringRequest.setTag("cancel_taxi");

                queue_request.add(stringRequest);
            }
        }
    }

    /**
     * With exactly one call result, its call id and driver id replace the taxi_call_id argument.
     * Otherwise the argument is used and no driverID is set.
     */
    public static void send_message_to_driver(String taxi_no, String taxi_call_id, String msg_categ) {
        Bundle bundle = new Bundle();
        bundle.putString("taxi_no", taxi_no);
        // with a single result the call and driver ids come from that result
        if (call_results_array != null && call_results_array.size() == 1) {
            System.out.println("SEND FROM HERE");
            bundle.putString("taxi_call_id", call_results_array.get(0).getTaxi_call_id());
            bundle.putString("driverID", call_results_array.get(0).getDriver_id());
        } else {
            bundle.putString("taxi_call_id", taxi_call_id);
        }
        bundle.putString("msgCateg", msg_categ);
        FragmentTransaction transaction = getInstance().getActivity().getFragmentManager().beginTransaction();
        DialogFragment fragment = new MessageToDriverDialogFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragment.setArguments(bundle);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of losing it on restore.
        transaction.add(fragment, "dialog").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Returns a mutable copy of the resource image with gText drawn in yellow, horizontally
     * centred and 50 px below vertical centre.
     */
    public Bitmap drawTextToBitmap(Context gContext,
                                   int resId,
                                   String gText) {
        Resources resources = gContext.getResources();
        // Density turns dp-style sizes into pixels. With a density of 2.0, the text size below is
        // 20 * 2 = 40 px.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap =
                BitmapFactory.decodeResource(resources, resId);

        Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(getResources().getColor(R.color.yellow));
        // text size in pixels
        paint.setTextSize((int) (20 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // Centring example: a 200 px wide bitmap with 60 px wide text gives x = 70. A 100 px high
        // bitmap with 20 px high text gives a baseline y of 60, before the +50 offset.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        // The extra 50 is raw pixels and is not scaled by density.
        canvas.drawText(gText, x, y + 50, paint);

        return bitmap;
    }

    /**
     * Only GPS_PROVIDER is checked, so network-only location still triggers the prompt.
     */
    private void check_gps_enabled_or_not() {
        manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        // gpsEnabled is set false whenever the prompt is built; nothing here sets it back to true.
        gpsEnabled = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
        msg.setText(getActivity().getString(R.string.disabled_gps));
        Button negativeBtn = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveBtn = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);

        positiveBtn.setText(getActivity().getString(R.string.yes));
        negativeBtn.setText(getActivity().getString(R.string.no));
        alertGPS = builder.create();
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertGPS.dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callGPSSettingIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings. The dialog is dismissed either way, and the
                // GPS state is not rechecked here.
                startActivity(callGPSSettingIntent);
                alertGPS.dismiss();
            }
        });
        alertGPS.show();
    }

    /**
     * Even-odd ray casting: each polygon edge that straddles the point's latitude and lies east of
     * it (or through it) flips the result. An odd number of crossings means inside. A null polygon
     * or one with no points always gives false.
     */
    Boolean PointInPolygon(LatLng p, PolygonWrapper poly) {
        Boolean result = false;
        int i, j;
        if (poly == null) {
            debug("nearby_polygon null");
        } else {
            List<LatLng> points = poly.getPoints();
            int nvert = points.size();
            // j trails i by one vertex, starting at the last, so the closing edge from the last
            // point back to the first is also tested. For a square with 4 points the edges run
            // (3,0), (0,1), (1,2), (2,3).
            for (i = 0, j = nvert - 1; i < nvert; j = i++) {
                // The two >= tests differ only when the edge crosses the point's latitude. That
                // makes the division on the next line safe, because the two latitudes of such an
                // edge can never be equal.
                if (((points.get(i).latitude >= p.latitude) != (points.get(j).latitude >= p.latitude)) &&
                        (p.longitude <= (points.get(j).longitude - points.get(i).longitude) * (p.latitude - points.get(i).latitude) / (points.get(j).latitude - points.get(i).latitude) + points.get(i).longitude)) {
                    // Toggling rather than counting keeps only the parity. With a point inside a
                    // square, one edge is crossed, giving true. With a point west of it, two edges
                    // are crossed, giving false.
                    result = !result;
                }
            }
        }
        return result;
    }

    /**
     * Called as the camera moves. Every call replaces any pending geocode, so only the last camera
     * position in a burst of movement is geocoded.
     */
    public void new_update_address_text_after_delay(final CameraPositionWrapper camera_position) {
        boolean inside_polygon = PointInPolygon(camera_position.getTarget(), nearby_polygon);
        // Vehicle types are only flagged for reloading while the pickup search view is shown.
        // Leaving the nearby polygon also clears the selected car type, so a type from the old
        // area is not kept.
        if (mapContainerPickupAddressLocationSearchView.getVisibility() == View.VISIBLE) {
            if (!inside_polygon) {
                get_vehtypes = true;
                MapContainerFragment.selected_car_type = "";
            } else {
                get_vehtypes = true;
            }
        }
        // Cancel the previous geocode task and timer first. Otherwise an older, slower lookup
        // could finish after this one and overwrite the address with a stale position.
        if (geocodeMarkerTask != null) {
            geocodeMarkerTask.cancel(true);
        }
        if (geocodeTimer != null) {
            geocodeTimer.cancel();
            geocodeTimer.purge();
        }
        // The estimated-time marker belongs to the old camera target, so it is removed before the
        // new lookup starts.
        if (marker_for_est_time_info != null) {
            marker_for_est_time_info.remove();
        }
        // Geocode the map's center after a short delay, so the camera
        // animation can finish first.
        geocodeTimer = new Timer();
        // TimerTask runs on the timer's own thread. The AsyncTask is created and started through
        // runOnUiThread so the geocode starts from the UI thread.
        geocodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        geocodeMarkerTask = new geocodeMarker();
                        geocodeMarkerTask.execute(camera_position.getTarget());
                    }
                });
            }
        }, 750L);
    }


    /**
     * adding chooses create or edit. On edit, the duplicate-name check is skipped entirely.
     */
    private void savingNewFav(Favorite[] favorites, final Favorite favorite,
                              boolean adding, final View view, LatLng location,
                              String description, String address, EditText newDescription) {
        boolean exists = false;

        for (Favorite fav : favorites) {
            // A name clash is a case-insensitive match on the description with a different
            // favorite id, so a favorite never clashes with itself.
            if (!adding || !description.equalsIgnoreCase(fav.getDescription())
                    || fav.getId() == favorite.getId()) {
                continue;
            }

            exists = true;
            break;
        }

        if (exists) {
            // On a duplicate, the error is shown on the field and nothing is saved or sent.
            newDescription.setError(getString(R.string.invalid_favorite_name_already_exists));
            return;
        }


        // The button stays disabled until a success or failure callback re-enables it, which
        // blocks double submits.
        view.setEnabled(false);
        favorite.setAddress(address);
        favorite.setDescription(description);
        favorite.setLatitude(location.latitude);
        favorite.setLongitude(location.longitude);

        BaseServiceHandler.OnResultsReadyListener<Favorite> on_result_ready_listener = new BaseServiceHandler.OnResultsReadyListener<Favorite>() {
            @Override
            public void onResultsReady(Favorite[] results) {
                // Callbacks may arrive off the UI thread, so UI work is posted to the fragment's
                // view.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        Toast.makeText(getActivity(), R.string.favorites_updated, Toast.LENGTH_LONG).show();
                        NavigationDrawerFragment.lock_unlock(0);
                        toggleFavorites(false);
                        showFavorites();
                    }
                });
            }

            @Override
            public boolean onFailure(String errMsg, String errCheckup) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
                // Returning false here differs from the new-API path, which defers to the base
                // handler's onFailure.
                return false;
            }
        };

        if (Service.isNewAPIAvailable(getActivity())) {
            // The POI with an id updates the existing entry; without one, a new POI is created.
            POI poi = adding ? new POI(favorite) : new POI(favorite, favorite.getId());
            BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> on_result_ready_listener_new =
                    new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
                        @Override
                        public void onResultReady(UpdateResult.UpdateResponse result, int total, int code) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                    Toast.makeText(getActivity(), R.string.favorites_updated, Toast.LENGTH_LONG).show();
                                    NavigationDrawerFragment.lock_unlock(0);
                                    toggleFavorites(false);
                                    showFavorites();
                                }
                            });
                        }

                        @Override
                        public boolean onFailure(String errorMsg, String errorDetail, int code) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            });
                            return super.onFailure(errorMsg, errorDetail, code);
                        }
                    };
            PoisHandler.sharedInstance(getActivity()).set(poi, on_result_ready_listener_new);

        } else {
            if (adding) {
                FavoritesHandler.sharedInstance().createFavorite(UserProfileHandler.token(getActivity()), favorite, true, on_result_ready_listener);
            } else {
                FavoritesHandler.sharedInstance().editFavorite(UserProfileHandler.token(getActivity()), favorite, on_result_ready_listener);
            }
        }
    }

}
