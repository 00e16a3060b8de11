/*
 * Unpacks a driver-choice payload from the launching intent into parallel per-driver lists and
 * arrays, places a DriverChooseFragment in the container and applies the app language. onCreate
 * reads the values in a fixed order: the driver lists, the indexed feature lists, the call options
 * with their defaults, and then the optional destination coordinates.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import definitions.LanguageHandler;

import java.util.ArrayList;
import java.util.Locale;

public class DriverChooseActivity extends Activity {


	ArrayList<String> fnames, lnames,driverimages,taxiModels, carMakes;
	ArrayList<ArrayList<String>> all_features;

	ArrayList<String> taxiImages;
	ArrayList<Integer> taxiNumbers;

	ArrayList<String> features;
	ArrayList<? extends ArrayList<String>> features_all;
	ArrayList<Integer> driverIDS;
	
	int callID;
	double[] rates;
	int features_size;

	String car_type;
	private String call_taxi_destination;
	String call_taxi_wrong_destination;

	private Integer Numbers_passengers, Numbers_taxis;

	public final static String NUMBER_OF_CARS = "carsNum", NUMBER_OF_PASSENGERS = "passNum",
			DESTINATION_NAME = "destName", DESTINATION_NAME_WRONG = "destWrong";
	public static final String DESTINATION_COORDS = "destCoords", PICKUP_COORDS = "pickupCoords";
	int callid;

	double des_lat_str, des_lon_str;

	public boolean is_canceled =false;
	
	Bundle savedInstanceState_global;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_choose);
		// The launching intent must carry extras, because every read below dereferences this
		// bundle directly.
		Bundle paked = getIntent().getExtras();

		fnames = paked.getStringArrayList("fnames");
		lnames = paked.getStringArrayList("lnames");
		driverimages = paked.getStringArrayList("driver_images");
		taxiImages = paked.getStringArrayList("taxi_images");
		taxiModels = paked.getStringArrayList("taxi_models");
		carMakes = paked.getStringArrayList("carmakes");
		rates = paked.getDoubleArray("rates");
		taxiNumbers = paked.getIntegerArrayList("taxi_no");
		features_size = paked.getInt("features_size");
		callID = paked.getInt("callID");
		driverIDS = paked.getIntegerArrayList("driverIDS");
		

		all_features = new ArrayList<ArrayList<String>>();
		features  = new  ArrayList<String>();
		// Feature lists sit under numbered keys, so features_size 3 reads "features0", "features1"
		// and "features2"; a missing key adds null at that position.
		for (int i=0;i<features_size; i++){
			features = paked.getStringArrayList("features" + i);
			all_features.add(features);
		}

		car_type = paked.getString("car_type");
		// Car and passenger counts fall back to 1 when the extra is absent.
		Numbers_taxis = paked.getInt(NUMBER_OF_CARS, 1);
		Numbers_passengers = paked.getInt(NUMBER_OF_PASSENGERS, 1);
		call_taxi_destination = paked.getString(DESTINATION_NAME, "");
		call_taxi_wrong_destination = paked.getString(DESTINATION_NAME_WRONG, "");

		if (paked.containsKey(DESTINATION_COORDS))
			{
				float[] coords = paked.getFloatArray(DESTINATION_COORDS);
				// Coordinates are only taken from an array of exactly two floats ordered latitude
				// then longitude; otherwise both fields stay 0.0.
				if (coords != null && coords.length == 2)
				{
					des_lat_str = coords[0];
					des_lon_str = coords[1];
					
					// Truncate to 6 decimal places
					des_lat_str = Math.floor(des_lat_str * 1000000) / 1000000;
					// Math.floor rounds toward negative infinity, so a positive value like
					// 37.9838104 becomes 37.98381, while a negative one moves away from zero, as
					// -23.5000005 becomes -23.500001.
					des_lon_str = Math.floor(des_lon_str * 1000000) / 1000000;
					
					Log.i("IQTaxi", "des_lat_str: " + des_lat_str
							+ " des_lon_str: " + des_lon_str);
				}
			}
		// The fragment is only added on a fresh start, because on recreation the fragment manager
		// restores the one it already holds.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, new DriverChooseFragment()).commit();
		}
		if (getActionBar() != null) {
			getActionBar().hide();
		}



		// The string returned by the language handler is applied as the language tag for the
		// locale.
		String toWrite =  LanguageHandler.sharedInstance(this).changeAppLanguage(savedInstanceState);
		setLocale(toWrite,savedInstanceState);

		savedInstanceState_global=savedInstanceState;
	}
	/**
	 * Builds a Locale from the code, makes it the process default and pushes it into the resource
	 * configuration, so later string lookups resolve in that language.
	 */
	private void setLocale(String lang,Bundle savedInstanceState) {
		Log.i("IQTaxi", "set location function: " + lang);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
