/*
 * Shows a name-sorted list of countries in a dialog and, on a tap, writes the choice into static
 * fields of the screen that opened it. The integer argument "who_called" selects that screen. The
 * click handler sets a phone prefix or a language iso on that screen and loads the country's flag
 * into that screen's image view. It then calls print_and_dismiss, which either saves the language
 * and restarts the activity (caller 4) or just closes the dialog. onDismiss sets the caller's
 * openDialogState to true. The caller's static views are written directly, so they must exist
 * before a row is tapped.
 */
package com.example.kostas.iqtaxi;

import Adapters.CountryAdapter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import definitions.CountrySelected;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.Country;

public class ChooseCountryDialogFragment extends DialogFragment {
    /**
     * IDs:
     *
     1 means calling from Register Dialog fragment.
     2 means calling from Account Fragment.
     3 means calling from Settings Fragment to change Language.
     4 means changing Language from the Login Fragment.
     5 means picking the phone prefix in the Login Fragment.
     */
    ArrayList countries;
    /**
     * Caller code from the arguments, one of the IDs above. It is 0 when the argument is absent,
     * and 0 matches no branch in the click handler or onDismiss.
     */
    private Integer who_called;
    CountrySelected country_selected;
    /**
     * Language iso picked when the caller is 4, held until print_and_dismiss saves it. It is reset
     * to empty each time the view is created.
     */
    private String lang_iso_for_login;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        who_called = getArguments().getInt("who_called", 0);
        lang_iso_for_login = "";
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_country_dialog, container, false);

        final ListView countries_list_view = (ListView) view.findViewById(R.id.account_country_list);
        // The caller code is passed along, so the country set can depend on which screen asked.
        countries = Country.fetchCountries(getActivity(), who_called);
        // Sorting countries list:
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country country1, Country country2) {
                // Plain String.compareTo ordering, which is case sensitive and goes by char value.
                // A name starting with an upper-case letter sorts before any name starting with a
                // lower-case one.
                return country1.getName().compareTo(country2.getName());
            }
        });
        // The adapter also gets the caller code, so rows can be drawn differently per caller.
        CountryAdapter dataAdapter = new CountryAdapter(getActivity(),
                R.layout.register_country_row, countries, who_called);
        // Assign adapter to ListView
        countries_list_view.setAdapter(dataAdapter);
        countries_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // which is the row position in the sorted list shared with the adapter.
                Country country = (Country) countries.get(which);
                ImageView flag_image = null;
                if (who_called == 2) {
                    AccountFragment.country_iso = country.getIso2();
                    AccountFragment.account_country_prefix.setText(country.getPhone());
                    flag_image = AccountFragment.flag_image;
                } else if (who_called == 1) {
                    RegisterDialogFragment.country_iso = country.getIso2();
                    RegisterDialogFragment.number_prefix.setText(country.getPhone());
                    flag_image = RegisterDialogFragment.flag_image;
                    // Picking a new country in registration also clears any referral choice: refID
                    // becomes null, and refName and its label go back to the "how did you find us"
                    // string.
                    RegisterDialogFragment.refID = null;
                    RegisterDialogFragment.refName = getResources().getString(R.string.how_did_you_find_us);
                    RegisterDialogFragment.account_referred.setText(getResources().getString(R.string.how_did_you_find_us));
                } else if (who_called == 3 || who_called == 4) {
                    // Mark that the language has been changed
                    SettingsFragment.changed_language = true;
                    // Check which language is selected and pick its language iso
                    String language_iso;
                    // Maps the country's iso2 to a language iso resource. For example "GR"
                    // lowercases to "gr" and picks greek_lang_iso. Only the nine listed codes are
                    // known; any other code gives an empty iso.
                    switch (country.getIso2().toLowerCase()) {
                        case "gb":
                            // English
                            language_iso = getResources().getString(R.string.english_lang_iso);
                            break;
                        case "us":
                            // USA
                            language_iso = getResources().getString(R.string.english_us_lang_iso);
                            break;
                        case "gr":
                            // Greek
                            language_iso = getResources().getString(R.string.greek_lang_iso);
                            break;
                        case "tr":
                            // Turkish
                            language_iso = getResources().getString(R.string.turkish_lang_iso);
                            break;
                        case "de":
                            // German
                            language_iso = getResources().getString(R.string.german_lang_iso);
                            break;
                        case "ro":
                            // Romanian
                            language_iso = getResources().getString(R.string.romanian_lang_iso);
                            break;
                        case "bg":
                            // Bulgarian
                            language_iso = getResources().getString(R.string.bulgarian_lang_iso);
                            break;
                        case "sa":
                            // Arab
                            language_iso = getResources().getString(R.string.arab_lang_iso);
                            break;
                        case "es":
                            // Spanish
                            language_iso = getResources().getString(R.string.spanish_lang_iso);
                            break;
                        default:
                            language_iso = "";
                            break;
                    }
                    // Caller 3 hands the iso to SettingsFragment at once. Caller 4 keeps it in
                    // lang_iso_for_login for print_and_dismiss to save.
                    if (who_called == 3) {
                        flag_image = SettingsFragment.flag_image;
                        SettingsFragment.language_iso = language_iso;
                    } else {
                        flag_image = LogInFragment.language_flag_image;
                        lang_iso_for_login = language_iso;
                    }
                } else if (who_called == 5) {
                    LogInFragment.telephone_iso = country.getIso2();
                    LogInFragment.telephone_prefix.setText(country.getPhone());
                    flag_image = LogInFragment.telephone_flag;
                }
                // Flags are raw resources named by iso2; "do" is a Java keyword, so that one is "dom"
                String flag_name = country.getIso2().toLowerCase();
                // getIdentifier looks up a raw resource by name in this package. For example iso2
                // "DE" gives "de". Picasso loads it asynchronously into whichever caller image was
                // chosen above.
                Picasso.with(getActivity())
                        .load(getActivity().getResources().getIdentifier(flag_name.equals("do") ? "dom" : flag_name,
                                "raw", getActivity().getPackageName()))
                        .into(flag_image);
                // Runs after the caller's fields and flag are set, because for caller 4 it may
                // finish the hosting activity.
                print_and_dismiss();
            }
        });
        Button cancel_button = (Button) view.findViewById(R.id.call_taxi_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCountryDialogFragment.this.getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the enter and exit animation style on the window attributes before the dialog is
        // shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }

    /**
     * For caller 4, saves lang_iso_for_login through UserProfileHandler, then finishes the
     * activity and starts it again with the intent it was launched with. That path has no explicit
     * dismiss. Every other caller just dismisses the dialog.
     */
    public void print_and_dismiss() {
        Log.i("IQTaxi", "Country Selected");
        if (who_called == 4) {
            UserProfileHandler.save_user_language(getActivity(), lang_iso_for_login);
            // This code reloads the activity
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        } else {
            ChooseCountryDialogFragment.this.getDialog().dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Runs on every dismissal, including the cancel button. It sets the opening screen's
        // openDialogState to true. Codes 4 and 5 both target LogInFragment.
        switch (who_called) {
            case 1:
                RegisterDialogFragment.openDialogState = true;
                break;
            case 2:
                AccountFragment.openDialogState = true;
                break;
            case 3:
                SettingsFragment.openDialogState = true;
                break;
            case 4:
                LogInFragment.openDialogState = true;
                break;
            case 5:
                LogInFragment.openDialogState = true;
            default:
                break;
        }
    }
}
