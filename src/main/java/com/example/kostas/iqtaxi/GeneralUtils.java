/*
 * Static helpers used across screens: they check the configured server id, dial the first
 * configured phone center after a confirmation dialog, and keep the linked passengers and cars
 * sliders consistent. The slider helpers assume four passengers per car.
 * resetPassengersCarsSliders puts both sliders back to their starting items, and
 * handlePassengersCarsSlider adjusts one slider after the other changes.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import definitions.ServerSettingHandler;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.Slider;

public class GeneralUtils {

    public static void debug(Exception ex) {
    }

    public static boolean isTaxiWay(Context context) {
        String server_id = context.getResources().getString(R.string.server_id);

        // Returns true only for the two server ids listed; any other value of the server_id
        // resource gives false.
        return server_id.equals("45") || server_id.equals("57");
    }

    public static void callPhone(Activity activity, String number) {
        Intent intent = new Intent();
        // ACTION_DIAL only opens a dialer with the number filled in; the user still has to place
        // the call.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));

        Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.choose_dialer));
        // If no installed app handles the dial intent, nothing is shown and no error is raised.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooserIntent);
        }
    }

    public static void askToCallBase(final Activity activity) {
        String centerName = "";
        String number = "";

        JSONArray centersList = ServerSettingHandler.phoneCentersArray(activity);
        // Only the first center is used. When the list is null or empty, or the entry lacks a
        // field, the name and number stay empty strings and the dialog is still shown.
        if (centersList != null && centersList.length() > 0) {

            try {
                JSONObject centerJSON = centersList.getJSONObject(0);
                centerName = centerJSON.getString("centerName");
                number = centerJSON.getString("centerNumber");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        final String finalPhoneNumber = number;
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.contact_via_phone))
                .setMessage(activity.getString(R.string.make_telephone_call, centerName))
                .setPositiveButton(activity.getText(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GeneralUtils.callPhone(activity, finalPhoneNumber);
                    }

                })

                .setNegativeButton(activity.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setCancelable(false)
                .create()
                .show();
    }

    public static boolean hasBaseNumber(Activity activity) {
        boolean hasBaseNum = false;

        JSONArray centersList = ServerSettingHandler.phoneCentersArray(activity);
        // Returns true for any non-empty list; the entries are not checked for a number.
        if (centersList != null && centersList.length() > 0) {
            hasBaseNum = true;
        }

        return hasBaseNum;
    }

    public static void resetPassengersCarsSliders(Slider passengersSlider, Slider carsSlider) {
        Integer[] emptySlider = {};
        Integer[] singleSlider = {};

        // Passenger choices become 1 to 4 while cars offer only 1; both sliders then select their
        // first item, which is 1 passenger and 1 car.
        for (int i=1; i<=4; i++) {
            emptySlider = (Integer[]) ArrayUtils.add(emptySlider, i);
        }
        singleSlider = (Integer[]) ArrayUtils.add(singleSlider, 1);

        passengersSlider.setSelections(false, emptySlider);
        carsSlider.setSelections(false, singleSlider);

        passengersSlider.selectItemByIndex(0);
        carsSlider.selectItemByIndex(0);
    }

    public static void handlePassengersCarsSlider(Context context, Slider selectedSlider, Slider passengersSlider, Slider carsSlider, Object object) {
        if (selectedSlider.equals(passengersSlider)) {
            int people = (Integer) object;
            // The %d format needs object to be an Integer, the same value that is cast to people
            // above.
            passengersSlider.setTitle(String.format(Locale.US, "%s: %d", context.getString(R.string.people_word), object));

            // Cars are people divided by four, rounded up only from four people upward: 6 gives 1
            // plus 1 = 2, 8 gives 2, and 3 gives 0 because the round-up needs people >= 4.
            int cars = people / 4;
            if ((people % 4) != 0 && people >= 4) {
                cars = cars + 1;
            }

            carsSlider.selectItem(cars);
        }
        else if (selectedSlider.equals(carsSlider)) {
            int people = (Integer) passengersSlider.getSelectedItem();
            int cars = (Integer) object;

            // When there are as many cars as people or more, passengers is raised to the car
            // count, so 2 people and 3 cars sets passengers to 3.
            if (people <= cars) {
                passengersSlider.selectItem(cars);
                people = cars;
            }

            // Passengers are capped at four per car, so 10 people with 2 cars sets passengers to
            // 8.
            if ((cars * 4) < people) {
                passengersSlider.selectItem(cars * 4);
            }

            carsSlider.setTitle(String.format(Locale.US, "%s: %d", context.getString(R.string.app_taxis), object));
        }
    }
}
