package com.example.kostas.iqtaxi;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;

import definitions.CallDataHandler;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import map.MapWrapperMapFragment;
import misc.GeocodingUtils;
import objects.CarType;
import objects.DriverType;
import objects.Taxi;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment
 implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener{
    private enum Mode {
        NORMAL,
        EDIT_FAVORITES,
        WAITING_TAXI,
        CALLING_TAXI,
        COMING_TAXIS
    }

    private Mode mode;
    private Slider bottomSlidersPassengersNumberSlider;
    private Slider bottomSlidersCarsNumberSlider;
    Handler get_near_by_handler;
    Loader load_async;

    ImageView bottom_bar_menu;
    int callType;
    Editable destination_text;
    ArrayList<Taxi> taxi_array_list;
    ArrayList<DriverType> driverTypes;
    List<Address> current_address_results;
    String comments_to_send;
    EditText address_by_passenger;
    Boolean allow_edit;
    Handler taxi_positions_handler;

    private LocationSearchView mapContainerDestinationLocationSearchView;
    private LocationSearchView mapContainerPickupAddressLocationSearchView;

    private ArrayList<CarType> car_types;



    private Integer nearest_est_time; //IN SECONDS
    private static String selected_car_type; // "" MEANS DEFAULT

    /**
     * Validates the pickup address and opens the call-taxi dialog, asking the passenger
     * to correct the address first when it is unnamed or lacks a usable street number.
     * For other call types it stores the pickup data and starts the loader.
     */
    public void take_snapshot_and_show_call_taxi() {
        Log.i("CALLTT", String.valueOf(this.callType));

        // Call type 0 validates the pickup address before calling; any other value skips
        // validation, stores whatever pickup data exists and always starts the loader.
        if (this.callType == 0) {

            toggleBottomView(false);



            if (this.current_address_results!=null  && this.current_address_results.size() > 0) {
                Address adr = this.current_address_results.get(0);
                System.out.println(adr.getAddressLine(0));
                String feature_name = adr.getFeatureName();
                System.out.println("Feature are:" + feature_name);
                // The address needs fixing when the geocoder's feature name is marked unnamed,
                // contains no digit at all, or is only digits with no street. Feature names such
                // as "12" with a thoroughfare, or "12-14", pass straight through.
                if(feature_name.contains("Unamed") || feature_name.contains("Unnamed") || !Pattern.compile("[0-9]").matcher(feature_name).find() || (feature_name.matches("^[0-9]*$") && adr.getThoroughfare()==null)) {
                    // Set before the dialog so the call dialog learns through "allow_edit" that
                    // the passenger was asked to correct the address.
                    allow_edit = true;
                    // Final copies let the button listeners below read the address and feature
                    // name after this method returns.
                    final Address a = adr;
                    final String f_name = feature_name;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View l = inflater.inflate(R.layout.custom_alert_with_edit, null);
                    builder.setView(l);

                    // The dialog cannot be cancelled by tapping outside or pressing back; the
                    // cancel button is the only way to back out, and it restores the bottom view.
                    builder.setCancelable(false);

                    TextView title = (TextView) l.findViewById(R.id.title);
                    TextView subtitle = (TextView) l.findViewById(R.id.subtitle);
                    address_by_passenger = (EditText) l.findViewById(R.id.msg);

                    if (f_name.contains("Unamed") || f_name.contains("Unnamed")) {
                        title.setText(getResources().getString(R.string.correct_mistake));
                        subtitle.setText(getResources().getString(R.string.correct_mistake_sub));
                        comments_to_send = getResources().getString(R.string.mistake_driver_msg);
                        // Takes the second comma-separated part of the shown pickup text. Text
                        // without a comma throws ArrayIndexOutOfBoundsException here.
                        address_by_passenger.setText(mapContainerPickupAddressLocationSearchView.getText().toString().split(",")[1]);
                    } else if (!Pattern.compile("[0-9]").matcher(f_name).find()) {
                        // Both branches set the same texts, so a missing thoroughfare makes no
                        // difference in this case.
                        if(adr.getThoroughfare()!=null) {
                            title.setText(getResources().getString(R.string.correct_mistake_address_num));
                            subtitle.setText(getResources().getString(R.string.correct_mistake_address_num_sub));
                            comments_to_send = getResources().getString(R.string.mistake_address_num_driver_msg);
                            address_by_passenger.setText("");
                        }

                        else{
                            title.setText(getResources().getString(R.string.correct_mistake_address_num));
                            subtitle.setText(getResources().getString(R.string.correct_mistake_address_num_sub));
                            comments_to_send = getResources().getString(R.string.mistake_address_num_driver_msg);
                            address_by_passenger.setText("");
                        }
                    } else if ((f_name.matches("^[0-9]*$") && adr.getThoroughfare()==null)) {
                        title.setText(getResources().getString(R.string.correct_mistake));
                        subtitle.setText(getResources().getString(R.string.correct_mistake_sub));
                        comments_to_send = getResources().getString(R.string.mistake_driver_msg);
                        address_by_passenger.setText(f_name);
                    } else {
                        title.setText(getResources().getString(R.string.correct_mistake_address_num));
                        subtitle.setText(getResources().getString(R.string.correct_mistake_address_num_sub));
                        comments_to_send = getResources().getString(R.string.mistake_address_num_driver_msg);
                        address_by_passenger.setText("");
                    }



                    title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open so the passenger can type the correction at
                    // once.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    Button neg_button = (Button) l.findViewById(R.id.cancelTaxiNegativeButton);
                    Button pos_button = (Button) l.findViewById(R.id.cancelTaxiPositiveButton);
                    pos_button.setText(getActivity().getString(R.string.ok));

                    // The dialog is shown before the listeners are attached, so the listeners can
                    // capture the shown instance and dismiss it.
                    final AlertDialog alert = builder.show();

                    pos_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String pick_up_address = "";
                            // The city is read from the second address line only when the first
                            // line exists; otherwise it stays empty.
                            if (a.getAddressLine(0) != null)
                                pick_up_address += a.getAddressLine(0);
                            String pick_up_city = "";
                            if (a.getAddressLine(0) != null)
                                pick_up_city = a.getAddressLine(1);
                            double lon = a.getLongitude();
                            double lat = a.getLatitude();
                            // Degrees are scaled to micro-degrees and truncated toward zero, for
                            // example 37.9838 becomes 37983800.
                            int lon_int = (int) (lon * Math.pow(10, 6));
                            int lat_int = (int) (lat * Math.pow(10, 6));

                            // An unnamed address is replaced whole by what the passenger typed,
                            // while the city is kept.
                            if (f_name.contains("Unamed") || f_name.contains("Unnamed")) {
                                CallDataHandler.save_pick_up_address(getActivity(), address_by_passenger.getText().toString());
                                CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                            } else if (Pattern.compile("[0-9]").matcher(f_name).find()) {
                                if(f_name.contains("-")) {
                                    String new_pick_up_address = a.getAddressLine(0).replace(a.getFeatureName(), address_by_passenger.getText().toString());
                                    CallDataHandler.save_pick_up_address(getActivity(), new_pick_up_address);
                                    CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                                } else if(f_name.matches("^[0-9]*$") && adr.getThoroughfare()==null) {
                                    String new_pick_up_address = a.getAddressLine(0).replace(a.getFeatureName(), address_by_passenger.getText().toString());
                                    CallDataHandler.save_pick_up_address(getActivity(), new_pick_up_address);
                                    CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                                }


                            } else {
                                // Feature names without digits are treated as street names. The
                                // typed number is appended, and locality, postal code and country
                                // are added, separated by commas.
                                String new_pick_up_address = a.getFeatureName() + " " + address_by_passenger.getText().toString() + "," + a.getLocality() + " " + a.getPostalCode() + "," + a.getCountryName();
                                CallDataHandler.save_pick_up_address(getActivity(), new_pick_up_address);
                                CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                            }

                            // The saved and sent pickup coordinates come from the map centre, not
                            // from the geocoded address. The integers computed from the address
                            // above are not stored.
                            LatLng center_map = getMapPosition();

                            double lon_before = center_map.longitude;
                            double lat_before = center_map.latitude;
                            int lon_int_before = (int) (lon_before * Math.pow(10, 6));
                            int lat_int_before = (int) (lat_before * Math.pow(10, 6));

                            CallDataHandler.save_pick_up_long_int(getActivity(), lon_int_before);
                            CallDataHandler.save_pick_up_lat_int(getActivity(), lat_int_before);

                            Bundle bundle = new Bundle();
                            bundle.putFloatArray("pickupCoords", new float[]{
                                    (float) center_map.latitude,
                                    (float) center_map.longitude});
                            bundle.putString("comments", comments_to_send);
                            bundle.putBoolean("allow_edit", allow_edit);
                            // An empty selected car type means the default, so only the id is sent
                            // and no image or name is added.
                            if (!selected_car_type.equals("")) {
                                int car_type_position = 0;
                                // Finds the index of the car type whose id matches the selected
                                // one. If none matches, the loop ends with the index equal to the
                                // list size.
                                for (CarType c_t : car_types) {
                                    if (c_t.getCar_id().toString().equals(selected_car_type))
                                        break;
                                    car_type_position++;
                                }
                                // fall back to the first car type when the selected one is not listed
                                if (car_type_position == car_types.size())
                                    car_type_position = 0;
                                // Throws IndexOutOfBoundsException when car_types is empty.
                                CarType car_type = car_types.get(car_type_position);
                                String image_url = car_type.getImage_url();
                                String name = car_type.getName();
                                bundle.putString("car_type", selected_car_type);
                                bundle.putString("car_url", image_url);
                                bundle.putString("car_name", name);
                            } else {
                                bundle.putString("car_type", selected_car_type);
                            }

                            // Integer.MAX_VALUE works as the "no estimate" marker. The comparison
                            // unboxes nearest_est_time, so a null value throws here.
                            if (taxi_array_list.size() > 0 && nearest_est_time != Integer.MAX_VALUE) {
                                // Seconds become minutes. Values under two minutes round up and
                                // larger ones round down: 50 s gives 1, 110 s gives 2, 170 s gives
                                // 2.
                                double ctt = nearest_est_time / 60.0;
                                double c_t_t = 0.0;
                                if (ctt < 2.0)
                                    c_t_t = (double) Math.ceil(ctt);
                                else c_t_t = (double) Math.floor(ctt);

                                // Keeps the estimate at one minute or more, since an estimate of 0
                                // s would otherwise show as 0.
                                if (c_t_t == 0.0)
                                    c_t_t = 1.0;

                                // Locale.US keeps the digits ASCII whatever the device locale is.
                                bundle.putString("approximate_time_of_nearest_taxi", String.format(Locale.US, "%.0f", c_t_t));
                            } else {
                                bundle.putString("approximate_time_of_nearest_taxi", "");
                            }

                            bundle.putInt("passNum", (int) bottomSlidersPassengersNumberSlider.getSelectedItem());
                            bundle.putInt("carsNum", (int) bottomSlidersCarsNumberSlider.getSelectedItem());

                            // This local shadows the outer adr and holds the destination, not the
                            // pickup.
                            Address adr = mapContainerDestinationLocationSearchView.getAddress();
                            if (adr != null) {
                                Log.i("ADDR", adr.getAddressLine(0));
                                // A geocoded destination counts only if its first line still
                                // equals the typed text, ignoring case. If the passenger edited
                                // the text afterwards, the raw text is sent as "destWrong"
                                // instead.
                                if (!adr.getAddressLine(0).equalsIgnoreCase(destination_text.toString()))
                                    adr = null;
                            }
                            if (adr != null) {
                                bundle.putString("destName", GeocodingUtils.formatAddress(adr));
                                bundle.putFloatArray("destCoords", new float[]{
                                        (float) adr.getLatitude(), (float) adr.getLongitude()
                                });
                            } else {
                                bundle.putString("destWrong", destination_text.toString());
                            }

                            CallTaxiDialogFragment callTaxiDialogFragment = new CallTaxiDialogFragment();
                            callTaxiDialogFragment.setDriverTypes(driverTypes);
                            callTaxiDialogFragment.setArguments(bundle);
                            callTaxiDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                            callTaxiDialogFragment.show(getFragmentManager(), "call_taxi_dialog_fragment");

                            // The correction dialog is dismissed only after the call dialog is
                            // shown.
                            alert.dismiss();
                        }
                    });

                    neg_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling puts the screen back into its normal state with the
                            // bottom bar visible again.
                            mode = Mode.NORMAL;
                            toggleBottomView(true);
                            bottom_bar_menu.setVisibility(View.VISIBLE);
                            alert.dismiss();
                        }
                    });
                }

                else {
                    // A valid address needs no correction, so the call dialog gets "allow_edit"
                    // false and no "comments" entry.
                    allow_edit = false;
                    final Address a = adr;
                    String pick_up_address = "";
                    if (a.getAddressLine(0) != null)
                        pick_up_address += a.getAddressLine(0);
                    String pick_up_city = "";
                    if (a.getAddressLine(0) != null)
                        pick_up_city = a.getAddressLine(1);
                    double lon = a.getLongitude();
                    double lat = a.getLatitude();
                    int lon_int = (int) (lon * Math.pow(10, 6));
                    int lat_int = (int) (lat * Math.pow(10, 6));

                    LatLng center_map = getMapPosition();

                    System.out.println("lon_int_before: " + center_map.longitude + " lat_int_before: " + center_map.latitude);

                    double lon_before = center_map.longitude;
                    double lat_before = center_map.latitude;
                    int lon_int_before = (int) (lon_before * Math.pow(10, 6));
                    int lat_int_before = (int) (lat_before * Math.pow(10, 6));

                    // The geocoded first and second address lines are saved unchanged as pickup
                    // address and city.
                    CallDataHandler.save_pick_up_address(getActivity(), pick_up_address);
                    CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);

                    CallDataHandler.save_pick_up_long_int(getActivity(), lon_int_before);
                    CallDataHandler.save_pick_up_lat_int(getActivity(), lat_int_before);

                    Bundle bundle = new Bundle();
                    bundle.putFloatArray("pickupCoords", new float[]{
                            (float) center_map.latitude,
                            (float) center_map.longitude});
                    bundle.putBoolean("allow_edit", allow_edit);
                    if (!selected_car_type.equals("")) {
                        int car_type_position = 0;
                        for (CarType c_t : car_types) {
                            if (c_t.getCar_id().toString().equals(selected_car_type))
                                break;
                            car_type_position++;
                        }
                        // fall back to the first car type when the selected one is not listed
                        if (car_type_position == car_types.size())
                            car_type_position = 0;
                        CarType car_type = car_types.get(car_type_position);
                        String image_url = car_type.getImage_url();
                        String name = car_type.getName();
                        bundle.putString("car_type", selected_car_type);
                        bundle.putString("car_url", image_url);
                        bundle.putString("car_name", name);
                    } else {
                        bundle.putString("car_type", selected_car_type);
                    }

                    if (taxi_array_list.size() > 0 && nearest_est_time != Integer.MAX_VALUE) {
                        double ctt = nearest_est_time / 60.0;
                        double c_t_t = 0.0;
                        if (ctt < 2.0)
                            c_t_t = (double) Math.ceil(ctt);
                        else c_t_t = (double) Math.floor(ctt);

                        if (c_t_t == 0.0)
                            c_t_t = 1.0;

                        bundle.putString("approximate_time_of_nearest_taxi", String.format(Locale.US, "%.0f", c_t_t));
                    } else {
                        bundle.putString("approximate_time_of_nearest_taxi", "");
                    }

                    bundle.putInt("passNum", (int) bottomSlidersPassengersNumberSlider.getSelectedItem());
                    bundle.putInt("carsNum", (int) bottomSlidersCarsNumberSlider.getSelectedItem());

                    Address adr1 = mapContainerDestinationLocationSearchView.getAddress();
                    if (adr1 != null) {
                        Log.i("ADDR", adr1.getAddressLine(0));
                        if (!adr1.getAddressLine(0).equalsIgnoreCase(destination_text.toString()))
                            adr1 = null;
                    }
                    if (adr1 != null) {
                        bundle.putString("destName", GeocodingUtils.formatAddress(adr1));
                        bundle.putFloatArray("destCoords", new float[]{
                                (float) adr1.getLatitude(), (float) adr1.getLongitude()
                        });
                    } else {
                        bundle.putString("destWrong", destination_text.toString());
                    }

                    // Stops the pending nearby-taxi and taxi-position updates before the call
                    // dialog opens. The correction path above does not stop them.
                    get_near_by_handler.removeCallbacksAndMessages(null);

                    taxi_positions_handler.removeCallbacksAndMessages(null);

                    CallTaxiDialogFragment callTaxiDialogFragment = new CallTaxiDialogFragment();
                    callTaxiDialogFragment.setDriverTypes(driverTypes);
                    callTaxiDialogFragment.setArguments(bundle);
                    callTaxiDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    callTaxiDialogFragment.show(getFragmentManager(), "call_taxi_dialog_fragment");
                }

            } else {
                // The geocoder returned no result for the pickup, so no call is made.
                Toast.makeText(getActivity(), getResources().getString(R.string.not_valid_place), Toast.LENGTH_SHORT).show();
            }
        }else {
            // The bundle is filled but never passed on, so the loader runs without it.
            final Bundle bundle = new Bundle();
            if (current_address_results != null && current_address_results.size() > 0) {
                Address address = current_address_results.get(0);
                String pick_up_address = "";
                if(address.getAddressLine(0) != null)
                    pick_up_address += address.getAddressLine(0);
                String pick_up_city = "";
                if(address.getAddressLine(0) != null)
                    pick_up_city = address.getAddressLine(1);
                double lon = address.getLongitude();
                double lat = address.getLatitude();
                int lon_int = (int)(lon*Math.pow(10, 6));
                int lat_int = (int)(lat*Math.pow(10, 6));

                debug("lon_int2: "+lon_int+" lat_int2: "+lat_int);

                CallDataHandler.save_pick_up_address(getActivity(), pick_up_address);
                CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);

                LatLng center_map = getMapPosition();

                double lon_before = center_map.longitude;
                double lat_before = center_map.latitude;
                int lon_int_before = (int)(lon_before*Math.pow(10, 6));
                int lat_int_before = (int)(lat_before*Math.pow(10, 6));

                CallDataHandler.save_pick_up_long_int(getActivity(), lon_int_before);
                CallDataHandler.save_pick_up_lat_int(getActivity(), lat_int_before);

                // Same car-type lookup and fallback as in the call-type-0 path.
                if (!selected_car_type.equals("")) {
                    int car_type_position = 0;
                    for (CarType c_t : car_types) {
                        if (c_t.getCar_id().toString().equals(selected_car_type))
                            break;
                        car_type_position++;
                    }
                    // fall back to the first car type when the selected one is not listed
                    if (car_type_position == car_types.size())
                        car_type_position = 0;
                    CarType car_type = car_types.get(car_type_position);
                    String image_url = car_type.getImage_url();
                    String name = car_type.getName();
                    bundle.putString("car_type", selected_car_type);
                    bundle.putString("car_url", image_url);
                    bundle.putString("car_name", name);
                } else {
                    bundle.putString("car_type", selected_car_type);
                }

                bundle.putInt("passNum", (int) bottomSlidersPassengersNumberSlider.getSelectedItem());
                bundle.putInt("carsNum", (int) bottomSlidersCarsNumberSlider.getSelectedItem());


                Address adr = mapContainerDestinationLocationSearchView.getAddress();
                if (adr != null)
                {
                    Log.i("ADDR", adr.getAddressLine(0));
                    if (!adr.getAddressLine(0).equalsIgnoreCase(destination_text.toString()))
                        adr = null;
                }
                if (adr != null) {
                    bundle.putString("destName", GeocodingUtils.formatAddress(adr));
                    bundle.putFloatArray("destCoords", new float[]{
                            (float) adr.getLatitude(), (float) adr.getLongitude()
                    });
                } else {
                    bundle.putString("destWrong", destination_text.toString());
                }
            }
            else
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.not_valid_place), Toast.LENGTH_SHORT).show();
            }
            // The loader starts even when no address was found and the toast was shown.
            load_async = new Loader();
            load_async.execute();
        }

    }

}
