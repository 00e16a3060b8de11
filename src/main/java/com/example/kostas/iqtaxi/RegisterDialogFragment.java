/*
 * Shows a registration dialog that collects email, mobile, first and last name, an optional coupon
 * and an optional referrer, checks them, and submits a registration. Tapping register first asks
 * an SMS-allowance service about the selected phone prefix. That answer decides whether a bad or
 * empty email blocks the form, and it is passed on to register_user, which uses either the account
 * API or a GET query with an MD5 check value. The referrer picker loads a list into an AlertDialog
 * and drills into nested groups when a chosen entry has them. The static openDialogState flag
 * blocks repeat taps while a request or chooser is open. Results are copied into LogInFragment's
 * static views.
 */
package com.example.kostas.iqtaxi;

import Adapters.ReferrersAdapter;

import PelteVex.Handlers.AccountHandler;
import PelteVex.Models.Account.RegisterInfo;
import PelteVex.Models.Account.RegisterResult;
import PelteVex.Service;

import Smartaxi.Models.AllowedSMS;
import Smartaxi.SmartaxiHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import definitions.ServerSettingHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.CheckIfValidText;
import misc.ConvertToMd5;
import misc.JsonParamsToString;
import misc.LangTools;
import misc.MiscUtils;

import miscutils.TextUtils;

import objects.Country;
import objects.Referrer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration dialog; many fields are public static, so they persist across instances and are
 * reachable from other classes without a reference to this fragment.
 */
public class RegisterDialogFragment extends DialogFragment {

	public static TextView account_referred;
	LinearLayout how_it_works_but;

	/**
	 * Tap guard. Register and flag taps set it false. The error paths, failed results, the success
	 * path of the legacy request, and onDismiss set it back to true.
	 */
	public static boolean  openDialogState = true;
	
	/**
	 * ISO code of the selected country, first set from the server's default country. It is used to
	 * trim Bulgarian mobiles, in both register payloads, and in the referrer query.
	 */
	public static String country_iso;
	public static ImageView flag_image;
	public static TextView number_prefix;
	/**
	 * Default preferences, read for SERVER_SETTINGS_URL_USED to pick which host the SMS and
	 * referrer calls go to.
	 */
	static SharedPreferences shared_preferences;

	ArrayList<Referrer> referrers;
	ReferrersAdapter referrers_adapter;

	public static View referredView;
	public static ListView referredListView;
	/**
	 * Index into referrers of the row last tapped in the referrer list. It is reset to 0 after
	 * each pick and whenever the list is rebuilt, so pressing OK with no tap picks the first row.
	 */
	public static Integer selected_category_row;
	public static String refName;
	public static Integer refID;
	public static AlertDialog referredAlert;
	/**
	 * Progress dialog shown just before register_user. The same instance is handed to every result
	 * alert in register_user.
	 */
	public static ProgressDialog loader;
	static Boolean finished_loading;
	
	EditText register_email, register_mobile, register_first_name, register_last_name,register_coupon;
	Button register_button, cancel_button;
	TextView register_terms_button;
	CheckBox accepTerms;
	TextView terms ;
	LinearLayout termsOfUse;
	
	
	/* Results */
	private final int SUCCESS = 0;
	private final int BLOCKED = 1;
	private final int DB_EXCEPTION = 2;
	private final int PROMOCODE_INVALID = 3;
	private final int USED_PHONE = -1;
	private final int PENDING_REGISTRATION = -2;
	
	
	/**
	 * False while a referrer request is in flight; taps on account_referred then only show a
	 * loading toast.
	 */
	Boolean finished_referredby;


	/**
	 * Copied from the form in the register click handler and read later by register_user, so they
	 * hold the values of the latest submission.
	 */
	String user_email, user_mobile,user_firstname, user_lastname, user_coupon ;;
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Set by a cast in onCreateView, which throws ClassCastException if the host activity is not a
	 * LogInActivity.
	 */
	LogInActivity activity;

	/**
	 * Reads the layout, wires every listener, builds the referrer AlertDialog and loads the
	 * default country's prefix and flag. Everything that later runs asynchronously relies on the
	 * fields set here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Stored in a static field so the click handlers and getReferredBy can read the saved
		// server URL later.
		shared_preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		
		finished_referredby = true;
		referrers = new ArrayList<Referrer>();
		selected_category_row = 0;
		
		// One non-cancelable progress dialog per view; it is reused for every register attempt.
		loader = new ProgressDialog(getActivity());
		loader.setCancelable(false);

		finished_loading = true;

		activity = (LogInActivity) getActivity();

		Log.i("RideApp", "Register Appeared");

		// Starts from the server's default country until the country chooser is used.
		country_iso = ServerSettingHandler.defaultCountry(getActivity());

		View view = inflater.inflate(R.layout.dialog_fragment_register,
				container, false);
		
		termsOfUse = (LinearLayout) view.findViewById(R.id.termsOfUse);
		accepTerms = (CheckBox) view.findViewById(R.id.register_accept_terms);
		
		register_email = (EditText) view.findViewById(R.id.account_email);
		register_mobile = (EditText) view.findViewById(R.id.register_mobile);
		register_first_name = (EditText) view
				.findViewById(R.id.account_first_name);
		register_last_name = (EditText) view
				.findViewById(R.id.account_last_name);
		register_coupon = (EditText) view.findViewById(R.id.register_coupon);

		
		
		flag_image = (ImageView) view.findViewById(R.id.country_flag);
		number_prefix = (TextView) view
				.findViewById(R.id.register_country_prefix);

		account_referred = (TextView) view.findViewById(R.id.account_referred);

		register_button = (Button) view.findViewById(R.id.settings_save_button);
		register_terms_button  = (TextView) view.findViewById(R.id.register_terms_button);
		
		  // The terms link stays visible only for these three server ids. INVISIBLE hides it but
		  // keeps its layout space.
		  if(getResources().getString(R.string.server_id).equals("42") ||
				  getResources().getString(R.string.server_id).equals("45")
				  || getResources().getString(R.string.server_id).equals("57")){
			  
				  
			  }else{
				  register_terms_button.setVisibility(View.INVISIBLE);
			  }
		
		// With campaigns off, the coupon field is hidden. The register handler then skips reading
		// it, so an empty coupon is sent.
		if(!ServerSettingHandler.campaignsEnabled(getActivity())){
			register_coupon.setVisibility(View.GONE);
		}
		
		
		register_terms_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String lang = LangTools.getLangToSend(getActivity());
				// This URL is only inspected to choose between the two document hosts for server
				// id 42.
				String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
				// Stays empty for any other server id; for those ids the link is hidden by the
				// check above.
				String pdf_url = "";
				if(getResources().getString(R.string.server_id).equals("42")) {
					if(url.contains("rides-eu.example")) {
						pdf_url = String.format(Locale.US, "http://rides-eu.example/Customer/rides/terms/%s.docx", lang);
					}else {
						pdf_url = String.format(Locale.US, "http://rides-main.example/Customer/rides/terms/%s.docx", lang);
					}
				} else if(getResources().getString(R.string.server_id).equals("45") ||
						getResources().getString(R.string.server_id).equals("57")) {
					pdf_url = "http://www.vip-cabs.example/terms.html";
				}
				// Builds a view intent for the terms document, with the language code as the file
				// name in the id-42 case.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(pdf_url));
				Intent chooser = Intent.createChooser(i, getResources().getString(R.string.register_choose_browser));
				// Starts the chooser only when some app can handle the view intent, which avoids
				// ActivityNotFoundException on devices without a browser.
				if (i.resolveActivity(getActivity().getPackageManager()) != null){
					getActivity().startActivity(chooser);
				}
				
			}
			
		});

		// who_called = 1 is passed to the country chooser as its argument.
		Bundle bundle = new Bundle();
		bundle.putInt("who_called", 1);

		// One chooser instance per view, reused by every flag tap.
		final ChooseCountryDialogFragment choose_country_fragmnet = new ChooseCountryDialogFragment();

		choose_country_fragmnet.setArguments(bundle);

		choose_country_fragmnet.setStyle(STYLE_NORMAL,
				R.style.full_screen_dialog);

		register_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignores taps while a previous submission is still pending; the flag is cleared
				// right away so a double tap sends only one request.
				if (openDialogState) {

					openDialogState = false;

					// Host choice depends on which settings URL was saved; the same test appears
					// in getReferredBy.
					boolean isServerofCyprus = shared_preferences.getString("SERVER_SETTINGS_URL_USED", "").contains("rides-eu.example");
					String web_server_url;

					if(isServerofCyprus){
						web_server_url = "http://www.rides-eu.example/";
					}else{
						web_server_url = "http://www.rides-main.example/";
					}

					// The prefix is sent without its plus sign, so "+30" is sent as "30". The
					// answer drives both validation and the allowed flag passed on to
					// register_user.
					Call<AllowedSMS> call = SmartaxiHandler.allowedSMS(web_server_url,number_prefix.getText().toString().replace("+", ""));
					call.enqueue(new Callback<AllowedSMS>() {
						@Override
						public void onResponse(Call<AllowedSMS> call, final Response<AllowedSMS> response) {

							try {

								// If the terms row is not shown, terms count as accepted.
								boolean accepted = true;

								if(termsOfUse.getVisibility() == View.VISIBLE){
									accepted = accepTerms.isChecked();
								}
								
								if (accepted == true) {

									Log.i("RideApp", "Clicked Register");
									System.out.println("C ISO"+country_iso);
									user_mobile = register_mobile.getText().toString();
									

									// For Bulgaria, the code looks up the prefix for "bg" in
									// SplachActivity's parallel language and prefix arrays. It
									// drops the first character of the mobile when that character
									// equals the prefix's first digit; with prefix "12" and input
									// "1555", "555" is sent.
									if (country_iso.equalsIgnoreCase("BG")) {
										String temp = country_iso.toLowerCase();
										String prefix = "";
										String[] country = SplachActivity.languages;
										String[] digit = SplachActivity.prefixes;
										for (int i = 0; i < country.length; i++) {
											if (temp.equalsIgnoreCase(country[i])) {
												prefix = digit[i];
												break;
											}
										}
										if (user_mobile.length() != 0) {

											if (user_mobile.charAt(0) == prefix
													.charAt(0)) {
												user_mobile = user_mobile.substring(1);
											}
										}

									}

									// Cleared first so that values from an earlier attempt never
									// leak into this one.
									user_email = "";
									user_firstname = "";
									user_lastname = "";
									user_coupon = "";

									user_email = register_email.getText()
											.toString();
									user_firstname = register_first_name.getText()
											.toString();
									user_lastname = register_last_name.getText()
											.toString();


									// The coupon is read only when campaigns are enabled, matching
									// the field's visibility set in onCreateView.
									if(ServerSettingHandler.campaignsEnabled(getActivity())){
										user_coupon = register_coupon.getText()
												.toString();
									}



									Boolean email_valid = CheckIfValidText.isValidEmailAddress(user_email);
												
									Boolean mobile_valid = CheckIfValidText.isValidMobile(user_mobile);

									
									/* Promo Code */
									Boolean promo_code_valid= false;
									Boolean change_code = false;		
									
								

									// An empty email always counts as invalid here, whatever the
									// validator returned.
									if (user_email.length() <= 0) {
										email_valid = false;
										user_email = "";
									}

									if (user_firstname.length() <= 0) {
										user_firstname = "";
									}
									if (user_lastname.length() <= 0) {
										user_lastname = "";
									}

									if (user_coupon.length() <= 0) {
										user_coupon = "";
									}

									// Submission is blocked if the mobile is invalid, or if the
									// email is invalid and the server does not allow SMS for this
									// prefix. With allowed true, an empty email and a valid
									// mobile, the form goes through.
									if ((!email_valid && !response.body().allowed) || !mobile_valid ) {
										
										String msg = "";

										// If both the mobile and the email fail, only the mobile
										// message is shown.
										if(!mobile_valid){

											msg = getResources().getString(R.string.please_set_mobile);

										}else{

											// Two lines of HTML, with black explanation text and a
											// red requirement, built by formatConfirmation.
											msg = String.format("<br>%s<br><br>%s",
													formatConfirmation("%s",getResources().getString(R.string.invalid_email_msg), R.color.black),
													formatConfirmation("%s", getResources().getString(R.string.invalid_email_req), R.color.bt_red));
										}
										MiscUtils.AlertDialogBasedOnResult(
												msg, getActivity(),
												null);

										// The guard is re-enabled so the user can correct the form
										// and try again.
										openDialogState = true;

									} else {
										
										loader.setTitle(getResources().getString(R.string.sending_request));
										loader.setMessage(getResources().getString(R.string.wait_while_loading2));
										loader.setCancelable(false);
										loader.show();

										// openDialogState stays false here; register_user's result
										// handlers reset it.
										register_user(response.body().isAllowed());

									}

								} else {
									openDialogState = true;
									MiscUtils.AlertDialogBasedOnResult(
											getResources().getString(
													R.string.termsAlert),
											getActivity(), null);
								}

							} catch (Exception ex) {

								Log.i("RETROFIT RIDEPORTAL","CATCH ERROR: "+ex.getMessage());
								String msg = String.format("<br>%s", formatConfirmation("%s",getString
										(R.string.forgot_connection_error), R.color.bt_red));
								MiscUtils.AlertDialogBasedOnResult(msg,getActivity(),null);
								openDialogState = true;
							}
						}

						@Override
						public void onFailure(Call<AllowedSMS> call, Throwable t) {

							// Transport failure: the guard is released first, then the connection
							// error alert is shown.
							openDialogState = true;
							Log.i("RETROFIT RIDEPORTAL","RETROFIT ERROR: "+t.getMessage());
							String msg = String.format("<br>%s", formatConfirmation("%s",getString(R.string
									.forgot_connection_error), R.color.bt_red));
							MiscUtils.AlertDialogBasedOnResult(msg,getActivity(),null);
						}
					});

				}

			}
		});


		how_it_works_but = (LinearLayout) view.findViewById(R.id.register_how_it_works);
		how_it_works_but.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				// Opens the full-screen presentation dialog; it does not touch openDialogState.
				PresentationDialogFragment presendation_fragment = new PresentationDialogFragment();

				presendation_fragment.setStyle(DialogFragment.STYLE_NORMAL,
						R.style.full_screen_dialog);
				
				 presendation_fragment.show(getFragmentManager(),
						"presentation_dialog_fragment");
			}
			
		});

		cancel_button = (Button) view.findViewById(R.id.register_cancel_button);
		
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("RideApp", "Clicked Cancel");
				// Dismissing runs onDismiss, which resets both guard flags.
				getDialog().dismiss();
				
			}
		});


		// The prefix field starts from the default country's phone code; the country chooser may
		// later replace it.
		Country defCountry = Country.countryFromISO2(getActivity(), ServerSettingHandler.defaultCountry(getActivity()));
		number_prefix.setText(defCountry.getPhone());
		flag_image = (ImageView) view.findViewById(R.id.country_flag);

		String url = String.format(Locale.US, "http://www.geonames.org/flags/x/%s.gif", ServerSettingHandler.defaultCountry(getActivity()).toLowerCase());
		// Only this second URL is loaded. Picasso fetches the flag PNG for the ISO2 code into
		// flag_image asynchronously.
		url = "http://www.geognos.com/api/en/countries/flag/" + defCountry.getIso2() +".png";

		Picasso.with(getActivity())
				.load(url)
				.into(flag_image);

		// Opens the country chooser once; the guard blocks a second chooser while this one is
		// open.
		flag_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (openDialogState) {
					openDialogState = false;
					Log.i("RideApp", "Clicked flag");
					choose_country_fragmnet.show(getFragmentManager(),
							"choose_country_dialog_fragment");
				}


			}
		});

		// The list view lives in its own layout, inflated without a parent because an AlertDialog
		// hosts it.
		referredView = inflater.inflate(R.layout.referred_by_alert,
				null);
		
		referredListView = (ListView) referredView.findViewById(R.id.referredListView);

		// Built once and reused for the top-level list and for every group level. Non-cancelable,
		// so only OK or Cancel closes it.
		referredAlert = new AlertDialog.Builder(getActivity())
		.setView(referredView)
		.setTitle(getResources().getString(R.string.how_did_you_find_us))
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					// OK either commits the selected referrer or, for a group with children,
					// replaces the list with those children and reopens the alert.
					public void onClick(DialogInterface dialog,
										int whichButton) {
						final Referrer referrer_general = referrers.get(selected_category_row);
						// For tp 1 the entry is committed straight away. Its id is used unless it
						// is -1, in which case sid is used; for id -1 and sid 7, refID becomes 7.
						if (referrer_general.getTp() == 1) {
							if(referrer_general.getId() != -1){
								refID = referrer_general.getId();
							}else{
								refID = referrer_general.getSid();
							}
							refName = referrer_general.getName();
							account_referred.setText(refName);
							selected_category_row = 0;
							Log.i("RideApp", "refID: " + refID);
						} else {
							// A non-tp-1 entry with no groups, or an empty "[]" list, is committed
							// the same way as a tp-1 entry.
							if (referrer_general.getGroups().isEmpty() || referrer_general.getGroups().equals("[]")) {
								Log.i("RideApp", "empty");
								if(referrer_general.getId() != -1){
									refID = referrer_general.getId();
								}else{
									refID = referrer_general.getSid();
								}
								refName = referrer_general.getName();
								account_referred.setText(refName);
								selected_category_row = 0;
								Log.i("RideApp", "refID: " + refID);
							} else {
								JSONArray jsonSubArray;
								try {
									// Each child is read with missing keys defaulting to -1 or "".
									// A child whose own groups are non-empty is replaced by its
									// grandchildren, so groups with children A (no groups) and B
									// (groups B1, B2) list as A, B1, B2.
									jsonSubArray = new JSONArray(referrer_general.getGroups());
									// Clears the groups on the picked object itself, after they
									// have been parsed above.
									referrer_general.setGroups("");
									Integer customer_tp = null, customer_id = null, customer_sid = null, customer_idx = null, tmp_customer_tp = null, tmp_customer_id = null, tmp_customer_sid = null, tmp_customer_idx = null;
									String customer_name = "", customer_groups = "", tmp_customer_name = "", tmp_customer_groups = "";
									// The current list is dropped, so the new level fully replaces
									// the shown rows.
									referrers.clear();
									for (int s = 0; s < jsonSubArray.length(); s++) {
										if (jsonSubArray.getJSONObject(s).has("tp")) {
											customer_tp = jsonSubArray.getJSONObject(s).getInt("tp");
										} else {
											customer_tp = -1;
										}
										if (jsonSubArray.getJSONObject(s).has("id")) {
											customer_id = jsonSubArray.getJSONObject(s).getInt("id");
										} else {
											customer_id = -1;
										}
										if (jsonSubArray.getJSONObject(s).has("sid")) {
											customer_sid = jsonSubArray.getJSONObject(s).getInt("sid");
										} else {
											customer_sid = -1;
										}
										if (jsonSubArray.getJSONObject(s).has("idx")) {
											customer_idx = jsonSubArray.getJSONObject(s).getInt("idx");
										} else {
											customer_idx = -1;
										}
										if (jsonSubArray.getJSONObject(s).has("name")) {
											customer_name = jsonSubArray.getJSONObject(s).getString("name");
										} else {
											customer_name = "";
										}
										if (jsonSubArray.getJSONObject(s).has("groups")) {
											customer_groups = jsonSubArray.getJSONObject(s).getString("groups");
										} else {
											customer_groups = "";
										}
										// A child with an empty string or an empty array as its
										// groups is added as itself.
										if (!customer_groups.equals("")) {
											JSONArray jsonSubArray2 = new JSONArray(customer_groups);
											if(jsonSubArray2.length() > 0) {
												for (int t = 0; t < jsonSubArray2.length(); t++) {
													if (jsonSubArray2.getJSONObject(t).has("tp")) {
														tmp_customer_tp = jsonSubArray2.getJSONObject(t).getInt("tp");
													} else {
														tmp_customer_tp = -1;
													}
													if (jsonSubArray2.getJSONObject(t).has("id")) {
														tmp_customer_id = jsonSubArray2.getJSONObject(t).getInt("id");
													} else {
														tmp_customer_id = -1;
													}
													if (jsonSubArray2.getJSONObject(t).has("sid")) {
														tmp_customer_sid = jsonSubArray2.getJSONObject(t).getInt("sid");
													} else {
														tmp_customer_sid = -1;
													}
													if (jsonSubArray2.getJSONObject(t).has("idx")) {
														tmp_customer_idx = jsonSubArray2.getJSONObject(t).getInt("idx");
													} else {
														tmp_customer_idx = -1;
													}
													if (jsonSubArray2.getJSONObject(t).has("name")) {
														tmp_customer_name = jsonSubArray2.getJSONObject(t).getString("name");
													} else {
														tmp_customer_name = "";
													}
													if (jsonSubArray2.getJSONObject(t).has("groups")) {
														tmp_customer_groups = jsonSubArray2.getJSONObject(t).getString("groups");
													} else {
														tmp_customer_groups = "";
													}
													Referrer referred = new Referrer(tmp_customer_tp, tmp_customer_id, tmp_customer_sid, tmp_customer_idx, tmp_customer_name, tmp_customer_groups);
													referrers.add(referred);
												}
											}else {
												Referrer referred = new Referrer(customer_tp, customer_id, customer_sid, customer_idx, customer_name, customer_groups);
												referrers.add(referred);

											}
										} else {
											Referrer referred = new Referrer(customer_tp, customer_id, customer_sid, customer_idx, customer_name, customer_groups);
											referrers.add(referred);
										}
									}




									// Unlike the top level, child rows are not sorted by idx; they
									// keep the server's order.
									if (referrers.size() > 0) {
										referrers_adapter = new ReferrersAdapter(getActivity(),
												R.layout.referrer_row, referrers);
									

										
										referredListView
												.setAdapter(referrers_adapter);

										selected_category_row = 0;

										// The positive click closes the alert, so it is shown
										// again 500 ms later with the group's name as its title.
										new Handler().postDelayed(
												new Runnable() {
													@Override

													public void run() {

														referredAlert
														.setTitle(referrer_general
																.getName());
														referredAlert.show();
													}
												}, 500);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				})
		.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					// Cancel only closes the alert; the committed refID and refName stay as they
					// were.
					public void onClick(DialogInterface dialog,
										int whichButton) {
					}
				}).setCancelable(false).create();

		// Each tap fetches a fresh list unless a fetch is already running.
		account_referred.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if(finished_referredby){
					referrers.clear();
					getReferredBy();
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
				}

			}
		});

		referredListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
				// Only records the row; nothing is committed until OK is pressed.
				referredListView.setItemChecked(arg2, true);
				selected_category_row = arg2;
			}
		});



		return view;
	}

	/**
	 * Sends the registration in one of two ways. The allowed flag only changes the response type:
	 * SUCCESS when allowed, DB_EXCEPTION otherwise. Every path ends with an alert that is given
	 * the loader.
	 */
	public void register_user(Boolean allowed) {

		Log.i("Register: ", "Called register");
		String lang = LangTools.getLangToSend(getActivity());
		/* Response Type */
		int response_type = SUCCESS;
		if(!allowed){
			response_type = DB_EXCEPTION;
		}

		// The account API path uses RegisterInfo and AccountHandler; the other path builds a GET
		// query by hand.
		if(Service.isNewAPIAvailable(getActivity())) {

			RegisterInfo regObj = new RegisterInfo();
			regObj.setEmail(user_email);
			regObj.setFirstname(user_firstname);
			regObj.setSurname(user_lastname);
			regObj.setAddress(user_lastname);
			regObj.setCity("");
			regObj.setCountry(country_iso);
			regObj.setCountryCode(number_prefix.getText().toString().replace("+", ""));
			regObj.setMobilePhone(user_mobile);
			regObj.setDev("Android");
			regObj.setResponseType(response_type);
			regObj.setLang(lang);

			// The referrer is sent only if one was picked in the referrer alert.
			if(refID != null) {
				regObj.setReferrerId(refID);
			}


			regObj.setPromoCode(user_coupon);

			// The string "-1" means no group; any other value must parse as an int, or parseInt
			// throws NumberFormatException.
			if (!getResources().getString(R.string.group_id).equals("-1")) {
				regObj.setGroupId(Integer.parseInt(getResources().getString(R.string.group_id)));
			}

			AccountHandler.sharedInstance(getActivity()).register(regObj, new BaseServiceHandler.OnResultReadyListener<RegisterResult.RegisterResponse>() {
				@Override
				public void onResultReady(RegisterResult.RegisterResponse result, int statusCode, int resultCode) {
					// If the activation method contains "CODE", the pass code is shown directly
					// and resultCode is ignored. This branch does not copy the prefix or flag.
					if (result.getClientActivationMethod() != null &&
							result.getClientActivationMethod().contains("CODE")) {

						MiscUtils.AlertDialogBasedOnResult(String.format(Locale.US, getResources()
								.getString(R.string.your_password_is), result.getPassCode()), getActivity(), loader);
						LogInFragment.mobile_text.setText(user_mobile);
						getDialog().dismiss();

					} else {

						// Success copies the flag, prefix and mobile into LogInFragment and closes
						// the dialog. Failures keep it open and release the guard.
						switch (resultCode) {
							case 0: /* Success */
								MiscUtils.AlertDialogBasedOnResult(
										getResources().getString(
												R.string.password_via_sms_shortly),
										getActivity(), loader);

								LogInFragment.telephone_flag.setImageDrawable(flag_image
										.getDrawable());
								LogInFragment.telephone_prefix.setText(number_prefix
										.getText());

								LogInFragment.mobile_text.setText(user_mobile);
								getDialog().dismiss();
								break;

							case -1: /* Mobile already in Use */
								MiscUtils.AlertDialogBasedOnResult(
										getResources()
												.getString(
														R.string.mobile_already_in_use),
										getActivity(), loader);
								openDialogState = true;
								break;

							case 1: /* Blocked Phone */
								MiscUtils.AlertDialogBasedOnResult(
										getResources()
												.getString(
														R.string.blocked_phone),
										getActivity(), loader);
								openDialogState = true;
								break;
							// Pending registration and an invalid promo code are treated like
							// success, and the country ISO is also copied.
							case -2: /* Pending registration */
							case 3: /* Promo Code Invalid */
								MiscUtils.AlertDialogBasedOnResult(
										getResources().getString(
												R.string.password_via_sms_shortly),
										getActivity(), loader);

								LogInFragment.telephone_flag.setImageDrawable(flag_image
										.getDrawable());
								LogInFragment.telephone_prefix.setText(number_prefix
										.getText());
								LogInFragment.telephone_iso = country_iso;

								LogInFragment.mobile_text.setText(user_mobile);
								getDialog().dismiss();

								break;

							default: /* Exception */
								MiscUtils.AlertDialogBasedOnResult(
										getResources()
												.getString(
														R.string.service_unavailable),
										getActivity(), loader);
								openDialogState = true;
								break;
						}
					}
				}

				@Override
				public boolean onFailure(String message, String description, int httpStatusCode) {
					Log.i("RideApp", "Error Response: "+description);
					MiscUtils.AlertDialogBasedOnResult(
							getResources().getString(R.string.service_unavailable),
							getActivity(), loader);
					openDialogState = true;
					// After the alert, the return value of the base handler's onFailure is passed
					// back.
					return super.onFailure(message, description, httpStatusCode);
				}
			});
		}else {

			/* Create JSON of new Customer Data */
			JSONObject json = new JSONObject();
			try {
				// Text fields are URL-encoded before being put into the JSON; country, code and
				// mobile go in as they are.
				json.put("email", Uri.encode(user_email, "utf-8"));
				json.put("fname", Uri.encode(user_firstname, "utf-8"));
				json.put("sname", Uri.encode(user_lastname, "utf-8"));
				json.put("add", Uri.encode("", "utf-8"));
				json.put("city", Uri.encode("", "utf-8"));
				json.put("cnty", country_iso);
				json.put("cntyCode", number_prefix.getText().toString().replace("+", ""));
				json.put("mobile", user_mobile);
				json.put("dev", "Android");
				json.put("sid", getResources().getString(R.string.server_id));
				json.put("responsetype", "" + response_type);
				json.put("lang", lang);

				/* Referred Id */
				if (refID != null) {
					json.put("refID", refID);
				}

				// The check string joins the fields in this fixed order between the fixed prefix
				// and the fixed suffix, and only its MD5 is sent. For email "a@b", names "A" and
				// "B", ISO "GR", code "30", mobile "69", lang "en" and no referrer, it is
				// "RIDEAPP:a@bABGR3069Androiden:check". Reordering or adding a field changes the
				// digest. The promo code is not part of it.
				String check = "RIDEAPP:" + user_email  + user_firstname
						+ user_lastname + country_iso
						+ number_prefix.getText().toString().replace("+", "")
						+ user_mobile + "Android" + lang + (refID != null ? refID : "") + ":check";
				Log.d("RIDEAPP", "register_user: check" + check);
				json.put("check", ConvertToMd5.md5(check));
				Log.d("RIDEAPP",
						"register_user: checkMD5: " + ConvertToMd5.md5(check));

				/* PromoCode */
				json.put("promoCode", user_coupon);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The converted parameters are appended directly after "calltype=registerV2" below.
			final String json_params = JsonParamsToString.convertToString(json);

			// A new Volley queue is made for each call.
			RequestQueue registerQueue = Volley.newRequestQueue(getActivity());

			registerQueue.start();

			String ext_url = String.format(Locale.US, "%s%s", ServerSettingHandler
					.web_server_url(getActivity()), ServerSettingHandler
					.postfix_url(getActivity()));
			// Registration data travels in the query string of a GET request.
			ext_url += "?calltype=registerV2" + json_params;

			if (!getResources().getString(R.string.group_id).equals("-1")) {
				ext_url += "&gid=" + getResources().getString(R.string.group_id);
			}


			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, ext_url, null,
					new com.android.volley.Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.i("RideApp", "Response of register: " + response);

							int result = 0;
							try {
								// The same early "CODE" shortcut as in the API path; the return
								// skips the result switch.
								if (response.has("ClientActivationMethod") &&
										response.getString("ClientActivationMethod").contains("CODE")) {

									MiscUtils.AlertDialogBasedOnResult(String.format(Locale.US,
											getResources().getString(R.string.your_password_is), response.getString("passCode")),
											getActivity(), loader);
									LogInFragment.mobile_text.setText(user_mobile);

									getDialog().dismiss();

									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								result = response.getInt("resultCode");
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing or unreadable resultCode becomes 9999, which falls
								// into the default branch.
								result = 9999; // Exception
							}

							switch (result) {
								case 0: /* Success */
									MiscUtils.AlertDialogBasedOnResult(
											getResources().getString(
													R.string.password_via_sms_shortly),
											getActivity(), loader);
									LogInFragment.telephone_flag.setImageDrawable(flag_image
											.getDrawable());
									LogInFragment.telephone_prefix.setText(number_prefix
											.getText());
									LogInFragment.telephone_iso = country_iso;
									LogInFragment.mobile_text.setText(user_mobile);
									getDialog().dismiss();
									// Unlike the API path, this path also releases the guard on
									// success, before onDismiss does.
									openDialogState = true;
									break;

								case -1: /* Mobile already in Use */
									MiscUtils.AlertDialogBasedOnResult(
											getResources()
													.getString(
															R.string.mobile_already_in_use),
											getActivity(), loader);
									openDialogState = true;
									break;

								case 1: /* Blocked Phone */
									MiscUtils.AlertDialogBasedOnResult(
											getResources()
													.getString(
															R.string.blocked_phone),
											getActivity(), loader);
									openDialogState = true;
									break;
								case -2: /* Pending registration */
								case 3: /* Promo Code Invalid */
									MiscUtils.AlertDialogBasedOnResult(
											getResources().getString(
													R.string.password_via_sms_shortly),
											getActivity(), loader);
									LogInFragment.mobile_text.setText(user_mobile);
									LogInFragment.telephone_flag.setImageDrawable(flag_image
											.getDrawable());
									LogInFragment.telephone_iso = country_iso;
									LogInFragment.telephone_prefix.setText(number_prefix
											.getText());
									getDialog().dismiss();
									openDialogState = true;
									break;

								default: /* Exception */
									MiscUtils.AlertDialogBasedOnResult(
											getResources()
													.getString(
															R.string.service_unavailable),
											getActivity(), loader);
									openDialogState = true;
									break;
							}

						}
					}, new com.android.volley.Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					MiscUtils.AlertDialogBasedOnResult(
							getResources().getString(R.string.service_unavailable),
							getActivity(), loader);
					openDialogState = true;
				}
			});


			// Zero retries, so a register request is never sent twice by Volley itself.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			registerQueue.add(jsonRequest);
		}
	}

	/**
	 * Loads the top-level referrer list for the current country and opens the referrer alert. A
	 * mobile number must be entered first.
	 */
	public void getReferredBy() {

		String mobile_number = register_mobile.getText().toString();

		Log.i("RideApp", "countrySelected: " + country_iso.toLowerCase());
		// With an empty mobile, only an alert is shown, and finished_referredby is never set to
		// false.
		if (!mobile_number.isEmpty()) {

			finished_referredby = false;
			
			String sid = getResources()
					.getString(R.string.server_id);
			String lang = LangTools.getLangToSend(getActivity());

			RequestQueue referredQueue = Volley.newRequestQueue(getActivity());

			referredQueue.start();

			final String ext_url = String.format(Locale.US, "%s%s",
					ServerSettingHandler.web_server_url(getActivity()),
					ServerSettingHandler.postfix_url(getActivity()));

			String referred_url = "";
			
			
			String setting_url = shared_preferences.getString("SERVER_SETTINGS_URL_USED","");

			Log.i("RideApp", "SERVER_SETTINGS_URL_USED: "+setting_url);
			// The same host choice as the register click, based on the saved settings URL; lang,
			// server id and lower-case ISO go into the query.
			if(setting_url.contains("rides-eu.example")){
				referred_url = String.format(Locale.US, "http://www.rides-eu.example/rideportal/process.aspx?action=get_referrers&lang=%s&sid=%s&cnty=%s", lang, sid, country_iso.toLowerCase());

			}else{
				referred_url = String.format(Locale.US, "http://www.rides-main.example/rideportal/process.aspx?action=get_referrers&lang=%s&sid=%s&cnty=%s", lang, sid, country_iso.toLowerCase());

			}


			Log.i("RideApp", "referred_url: "+referred_url);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, referred_url, null,
					new com.android.volley.Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.i("RideApp", "Response of referred: "
									+ response);

							try {
								int result = response.getInt("resultCode");
								Log.i("RideApp", "referred status: " + result);

								// A resultCode other than 0 shows the service-unavailable alert.
								if (result == 0) {

									Integer referrer_tp = null, referrer_id = null, referrer_sid = null, referrer_idx = null;
									String referrer_name = "", referrer_groups = "";

									JSONArray jsonArray;

									// An empty array shows nothing, but finished_referredby is
									// still reset below.
									if (response.getJSONArray("referrers")
											.length() > 0) {
										jsonArray = response
												.getJSONArray("referrers");
										// Each entry is read with missing keys defaulting to -1
										// for numbers and "" for strings. The locals are
										// overwritten on every pass, so no value carries over from
										// the previous entry.
										for (int i = 0; i < jsonArray.length(); i++) {

											if (jsonArray.getJSONObject(i).has(
													"tp")) {
												referrer_tp = jsonArray
														.getJSONObject(i).getInt(
																"tp");
											} else {
												referrer_tp = -1;
											}

											if (jsonArray.getJSONObject(i).has(
													"id")) {
												referrer_id = jsonArray
														.getJSONObject(i).getInt(
																"id");
											} else {
												referrer_id = -1;
											}

											if (jsonArray
													.getJSONObject(i)
													.has("sid")) {
												referrer_sid = jsonArray
														.getJSONObject(i)
														.getInt("sid");
											} else {
												referrer_sid = -1;
											}

											if (jsonArray
													.getJSONObject(i)
													.has("idx")) {
												referrer_idx = jsonArray
														.getJSONObject(i)
														.getInt("idx");
											} else {
												referrer_idx = -1;
											}

											if (jsonArray.getJSONObject(i).has(
													"name")) {
												referrer_name = jsonArray
														.getJSONObject(i)
														.getString("name");
											} else {
												referrer_name = "";
											}

											if (jsonArray.getJSONObject(i).has(
													"groups")) {
												referrer_groups = jsonArray
														.getJSONObject(i)
														.getString("groups");
											} else {
												referrer_groups = "";
											}
											Referrer referrer = new Referrer(
													referrer_tp, referrer_id,
													referrer_sid,
													referrer_idx, referrer_name,
													referrer_groups);

											Log.i("RideApp", "referrer: "
													+ referrer);
											referrers.add(referrer);
										}
										if (referrers.size() > 0) {
											// The top level is sorted by idx before display.
											Collections.sort(referrers, new ReferrerComparator());
											referrers_adapter = new ReferrersAdapter(
													getActivity(),
													R.layout.referrer_row,
													referrers);

											referredListView
													.setAdapter(referrers_adapter);

											referredAlert
													.setTitle(getResources().getString(R.string.how_did_you_find_us));
											referredAlert.show();
										}
									}

								} else {
									MiscUtils.AlertDialogBasedOnResult(getResources()
											.getString(R.string.service_unavailable),getActivity(),null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Reached after success, after an empty list, after a non-zero result
							// and after a JSON error, so later taps can fetch again.
							finished_referredby = true;

						}

					}, new com.android.volley.Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error also re-enables fetching.
					finished_referredby = true;
					MiscUtils.AlertDialogBasedOnResult(getResources()
							.getString(R.string.service_unavailable),getActivity(),null);
				}
			});

			referredQueue.add(jsonRequest);

		} else {
			MiscUtils.AlertDialogBasedOnResult(getResources()
					.getString(R.string.please_enter_mobile_first),getActivity(),null);
		}

	}

	/**
	 * Keeps the default dialog and only sets the window's enter and exit animation style.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Apply the slide animation to the dialog window
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;

		return dialog;
	}

	/**
	 * Orders referrers by idx, ascending, through the idx value's own compareTo.
	 */
	public class ReferrerComparator implements Comparator<Referrer> {

		@Override
		public int compare(Referrer o1, Referrer o2) {
			return o1.getIdx().compareTo(o2.getIdx());
		}
	}

	/**
	 * Releases this dialog's guard and LogInFragment's guard, so both screens accept taps again
	 * after any kind of close.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LogInFragment.openDialogState = true;
		openDialogState = true;
		Log.i("RideApp", "Dismissed");
	}


	/**
	 * Each "%s" in format becomes a bold, colored font tag, which is then filled with the color's
	 * hex string and the text. With format "%s", the result is <b><font
	 * color="HEX">text</font></b>. Only one "%s" can be filled, since just two arguments are
	 * passed.
	 */
	private String formatConfirmation(String format, String text,int colorId){

		String pattern = format;

		pattern = pattern.replace("%s", "<b><font color=\"%s\">%s</font></b>");

		return String.format(Locale.US, pattern, TextUtils.colorToHEXString(getActivity().getResources().getColor(colorId)),text);
	}

}
