/*
 * Lists countries for selection under LogInActivity. Tapping a row stores the selection flag, the
 * row index, and the country's phone value, name and ISO2 code in the static CountrySelected
 * holder, then goes back through previous_fragment. Cancel goes back the same way and leaves the
 * stored selection unchanged.
 */
package com.example.kostas.iqtaxi;

import Adapters.CountryAdapter;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import definitions.CountrySelected;

import java.util.ArrayList;

import objects.Country;

public class RegisterCountryFragment extends Fragment {
	ListView country_list;
	LogInActivity activity;
	CountrySelected country_selected;
	CountryAdapter country_adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a LogInActivity, or this cast throws ClassCastException.
		activity = (LogInActivity)getActivity();
		final View rootView = inflater.inflate(R.layout.fragment_register_country, container, false);
		// initialize the CountryList
		country_list = (ListView)rootView.findViewById(R.id.register_country_list);
		// The adapter and the click handler share this list, so a row position maps directly to
		// its Country.
		final ArrayList<Country> countries_list = Country.fetchCountries(getActivity(),1);
		country_adapter = new CountryAdapter(getActivity(),R.layout.register_country_row,countries_list,1);
		country_list.setAdapter(country_adapter);
		country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Country country_selected = countries_list.get(position);
				CountrySelected.setCountry_selected(true);
				CountrySelected.setCountry_index(position);
				CountrySelected.setCountry_phone(country_selected.getPhone());
				CountrySelected.setCountry_name(country_selected.getName());
				CountrySelected.setCountry_iso2(country_selected.getIso2());
				Log.i("IQTaxi","Country Selected");
				activity.previous_fragment();
			}
		});

		Button cancel_country_change = (Button)rootView.findViewById(R.id.register_country_cancel_button);
		cancel_country_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("IQTaxi","Click Cancel Register Flag");
				activity.previous_fragment();
			}
		});
		return rootView;
	}
}
