/*
 * Shows a dialog where the rider scores the driver and the car of a call with five stars each, may
 * add a note, and may mark the driver as favorite or excluded. The rate button picks a mark code
 * from the heart and the checkbox. It asks for confirmation when that code conflicts with the
 * driver's current mark from the arguments, then calls send_rate. send_rate posts the rating
 * through the new service API or an older query-string endpoint, chosen by
 * Service.isNewAPIAvailable, while the shared loader from MapContainerFragment is shown. On
 * success funcAfterSendRate thanks the user and, after OK, may pass the mark code to
 * update_favorites, which uses the same API choice.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Drivers.MarkDriverRequest;
import PelteVex.Models.Drivers.RestrictType;
import PelteVex.Models.RatingInfo;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;

import org.json.JSONException;
import org.json.JSONObject;

public class RateDialogFragment extends DialogFragment {
	// mark types sent to the server for a driver
	private static final int EXCLUDE = 10;
	private static final int FAVORITE = 11;

	/**
	 * Created anew by each send_rate call that takes the older endpoint path; update_favorites
	 * gets its queue as a parameter instead.
	 */
	private RequestQueue queue_request;
	View rootView;
	ImageView driver1,driver2,driver3,driver4,driver5;
	ImageView car1,car2,car3,car4,car5;
	ImageView favorite_driver;
	ArrayList<ImageView> driver_stars,car_stars;
	EditText note;
	TextView textMessage;
    TextView favText;	
    Button rate,cancel;
    Boolean allow_fav_drivers;
	/**
	 * driver_rate and car_rate hold the tapped star as a zero-based index from 0 to 4, so the
	 * default 4 means five stars and send_rate adds one before sending. type_rates is the driver's
	 * current mark from the "types" argument and is compared with EXCLUDE and FAVORITE.
	 */
	Integer driver_rate, car_rate,type_rates;
	CheckBox driverExclusion;
	/**
	 * Copied from the checkbox when rate is pressed; funcAfterSendRate reads this copy later to
	 * build the mark code it sends.
	 */
	Boolean driver_excluded = false;
	Boolean driver_favorite = false;
	/**
	 * State of the heart toggle. The heart and the exclusion checkbox each clear the other, and
	 * funcAfterSendRate reads this after the rating is accepted.
	 */
	Boolean favorite_driver_enabled=false;
	public RateDialogFragment() {
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog();
	}
	@Override 
	public void onResume(){
		super.onResume();
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
	}
	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The ids arrive as strings; the new API path in send_rate parses them with
		// Integer.parseInt, while the older path sends them unchanged.
		final String call_id = getArguments().getString("call_id");
		final String driver_id = getArguments().getString("driver_id");
    	final String taxi_no = getArguments().getString("taxino");
    	type_rates=getArguments().getInt("types");
    	driver_rate = car_rate = 4;	
    	Window window = getDialog().getWindow();
    	// Clears the window's default background so only the inflated layout shows.
    	window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	getDialog().setCanceledOnTouchOutside(true);
    	
		driver_stars = new ArrayList<ImageView>();
		car_stars = new ArrayList<ImageView>();
		rootView = inflater.inflate(R.layout.dialog_fragment_rate, container, false);
		rate = (Button)rootView.findViewById(R.id.rate_rate);
		cancel =(Button)rootView.findViewById(R.id.rate_cancel);
		favorite_driver =(ImageView)rootView.findViewById(R.id.favorite_driver);
		
		textMessage=(TextView)rootView.findViewById(R.id.textMessage);
		driverExclusion=(CheckBox)rootView.findViewById(R.id.driverExclusion);
		// The heart, its label and the exclusion checkbox start invisible but keep their space. An
		// excluded driver loses the checkbox entirely, a favorite driver loses the heart and
		// label, and with neither mark the message line is removed.
		driverExclusion.setVisibility(View.INVISIBLE);
		favText=(TextView)rootView.findViewById(R.id.favText);
		textMessage.setVisibility(View.VISIBLE);
		favorite_driver.setVisibility(View.INVISIBLE);
		favText.setVisibility(View.INVISIBLE);
		driverExclusion.setVisibility(View.INVISIBLE);
		if(type_rates==EXCLUDE){
			textMessage.setText(R.string.driver_is_excluded);	
			driverExclusion.setVisibility(View.GONE);		
		}
		else if(type_rates==FAVORITE){
			textMessage.setText(R.string.driver_is_favorite);
			favorite_driver.setVisibility(View.GONE);
			favText.setVisibility(View.GONE);
		}
		else
			textMessage.setVisibility(View.GONE);
		// Tapping the heart flips favorite_driver_enabled and its image; turning it on also
		// unchecks exclusion, so the two cannot both be chosen from the heart side.
		favorite_driver.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View arg0) {
				if(favorite_driver_enabled  ){
					favorite_driver_enabled =false;
			    	favorite_driver.setImageResource(R.drawable.heart_unchecked);}
			    else{
			    	favorite_driver_enabled =true;
				    favorite_driver.setImageResource(R.drawable.heart_checked);
				    driverExclusion.setChecked(false);
			    }
				
			}
		});
		// Checking exclusion turns the heart off; unchecking leaves the heart as it is.
		driverExclusion.setOnClickListener(new View.OnClickListener() {		
			
			@Override
			public void onClick(View arg0) {
				if(driverExclusion.isChecked() == true){
					favorite_driver_enabled  =false;
				    favorite_driver.setImageResource(R.drawable.heart_unchecked);
				}
				
			}
		});
		textMessage = (TextView)rootView.findViewById(R.id.textMessage);
		// If neither key is present, the JSONException is only printed and allow_fav_drivers is
		// treated as false.
		JSONObject j=UserProfileHandler.user_profile(getActivity());		
		try { 
			if (Service.isNewAPIAvailable(getActivity()))
				allow_fav_drivers=j.getJSONObject("info").getBoolean("allowCallsForFavorDrivers");
			else 
				allow_fav_drivers=j.getJSONObject("info").getBoolean("allow_calls_for_favor_drivers");
			} catch (JSONException e) {
			e.printStackTrace();
			allow_fav_drivers = false;
		}
		// When the profile does not allow favorite-driver calls, the mark message is hidden even
		// for a favorite or excluded driver.
		if (!allow_fav_drivers)
			textMessage.setVisibility(View.GONE);  
		driver1 = (ImageView) rootView.findViewById(R.id.driver_star_1);
		driver2 = (ImageView) rootView.findViewById(R.id.driver_star_2);
		driver3 = (ImageView) rootView.findViewById(R.id.driver_star_3);
		driver4 = (ImageView) rootView.findViewById(R.id.driver_star_4);
		driver5 = (ImageView) rootView.findViewById(R.id.driver_star_5);
		
		car1 = (ImageView) rootView.findViewById(R.id.car_star_1);
		car2 = (ImageView) rootView.findViewById(R.id.car_star_2);
		car3 = (ImageView) rootView.findViewById(R.id.car_star_3);
		car4 = (ImageView) rootView.findViewById(R.id.car_star_4);
		car5 = (ImageView) rootView.findViewById(R.id.car_star_5);
		note = (EditText) rootView.findViewById(R.id.rate_notes);
		driver_stars.add(driver1);
		driver_stars.add(driver2);
		driver_stars.add(driver3);
		driver_stars.add(driver4);
		driver_stars.add(driver5);
		car_stars.add(car1);
		car_stars.add(car2);
		car_stars.add(car3);
		car_stars.add(car4);
		car_stars.add(car5);
		// Each star's listener finds its own position with indexOf, resets all five stars to
		// disabled, then selects every star up to and including it. Tapping the third driver star
		// gives driver_rate 2 and lights stars 0 to 2, and send_rate later sends 3.
		for (int i = 0;i<5;i++) {
			driver_stars.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					driver_rate = driver_stars.indexOf(v);
					for (int i = 0;i<5;i++) {
					driver_stars.get(i).setImageResource(R.drawable.rate_button_disabled);
					}
					for (int i = 0;i<=driver_rate;i++)
						driver_stars.get(i).setImageResource(R.drawable.rate_button_selected);
					
				}
			});
		}
		// Same scheme for the car stars, writing car_rate.
		for (int i = 0;i<5;i++) {
			car_stars.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					car_rate = car_stars.indexOf(v);
					for (int i = 0;i<5;i++) {
						
						car_stars.get(i).setImageResource(R.drawable.rate_button_disabled);
						}
						for (int i = 0;i<=car_rate;i++)
							car_stars.get(i).setImageResource(R.drawable.rate_button_selected);
						
					
				}
			});
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			
				// Closes the dialog without sending anything.
				getDialog().dismiss();
				
			}
		});
		rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// type_code stays -1 when neither control is set. The heart is tested last, so it
				// wins if both are on.
				int type_code=-1;
				driver_excluded=driverExclusion.isChecked();
			
				// A non-empty note goes out with the rating, except when a favorite driver is
				// being excluded: that confirmed send passes an empty note. The empty-note branch
				// below sends an empty note in every case.
				if(note.getText().toString().isEmpty()==false){
					if (driver_excluded==true ){
						type_code=EXCLUDE;
					}
					if(favorite_driver_enabled){
						type_code=FAVORITE;
					}
					
					// Choosing favorite for a driver who is already excluded needs confirmation.
					// OK sends the rating; Cancel closes only this alert and leaves the rate
					// dialog open.
					if(type_rates==EXCLUDE && type_code==FAVORITE){
						new AlertDialog.Builder(getActivity())
				 	    .setTitle(getActivity().getString(R.string.alert))
				 	    .setMessage(getActivity().getString(R.string.favorite_alert))
				 	    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								send_rate(call_id,driver_id,taxi_no,car_rate,driver_rate,note.getText().toString());		
								 
							}
						})
						.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						})
				 	    .setCancelable(false)
				 	    .create()
				 	    .show();
					}
					else if (type_rates==FAVORITE && type_code==EXCLUDE){
						
						new AlertDialog.Builder(getActivity())
				 	    .setTitle(getActivity().getString(R.string.alert))
				 	    .setMessage(getActivity().getString(R.string.block_alert))
				 	   
				 	    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								send_rate(call_id,driver_id,taxi_no,car_rate,driver_rate,"");								
							}
						})
						.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();										
								
							}
						})
				 	    .setCancelable(false)
				 	    .create()
				 	    .show();						
						}
					else{
				 		
					// No conflicting mark, so the rating is sent at once.
					send_rate(call_id,driver_id,taxi_no,car_rate,driver_rate,note.getText().toString());		
					}
							 
				}
				else{
					// Repeats the same mark choice and the same two confirmations, each sending an
					// empty note.
					if (driver_excluded==true ){
					type_code=EXCLUDE;
					}
					if(favorite_driver_enabled){
						type_code=FAVORITE;
					}
					
					if(type_rates==FAVORITE && type_code==EXCLUDE){
						new AlertDialog.Builder(getActivity())
				 	    .setTitle(getActivity().getString(R.string.alert))
				 	    .setMessage(getActivity().getString(R.string.block_alert))
				 	    
				 	    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								send_rate(call_id,driver_id,taxi_no,car_rate,driver_rate,"");								
							}
						})
						.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();										
								
							}
						})
				 	    .setCancelable(false)
				 	    .create()
				 	    .show();						
					}
					else if (type_rates==EXCLUDE && type_code==FAVORITE){
						new AlertDialog.Builder(getActivity())
				 	    .setTitle(getActivity().getString(R.string.alert))
				 	    .setMessage(getActivity().getString(R.string.favorite_alert))
				 	       
				 	    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								send_rate(call_id,driver_id,taxi_no,car_rate,driver_rate,note.getText().toString());   
								 
							}
						})
						.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {							
								dialog.dismiss();
							}
						})
				 	    .setCancelable(false)
				 	    .create()
				 	    .show();
					}
					else{
						send_rate(call_id,driver_id,taxi_no,car_rate,driver_rate,"");
					}
				
			}}
		});
				
		return rootView;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	   
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // Applies the fade animation style to the dialog window before it is shown.
	    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;
	    return dialog;
	}
	/**
	 * Sends the favorite or exclusion mark for a driver by the same API choice as send_rate. In
	 * both paths the reply is only printed.
	 */
	public void update_favorites(int dirver_id, RequestQueue queue, Integer type_code){
		if (Service.isNewAPIAvailable(getActivity())){
			// unmarked is kept when no RestrictType has an id equal to type_code.
			RestrictType mark_type = RestrictType.unmarked;
			for (RestrictType mType : RestrictType.values())
				if (mType.getId()==type_code) 
					mark_type=mType;

			MarkDriverRequest request = new MarkDriverRequest();
			request.setMarkType(mark_type);
			request.setDriverId(dirver_id);
			
			DriversHandler.sharedInstance(getActivity()).markDriver(request, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {

				@Override
				public void onResultReady(UpdateResult.UpdateResponse result, int statusCode, int flags) {
					System.out.println("RESPONS"+statusCode);
					System.out.println(result);
				}
			});
		} else {
			// On the older endpoint the fields become query parameters, with the token
			// URI-encoded. They are appended to the web server URL after UserDriverFav.aspx, and
			// request errors are ignored.
			JSONObject jObject=new JSONObject();
			try {
				jObject.put("tp", "upd");
				jObject.put("type", type_code);
				jObject.put("DriverID", dirver_id);
				jObject.put("token",Uri.encode(UserProfileHandler.token(getActivity())));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jObject.toString()!=null){
				// The first '&' in the converted parameters becomes '?', so the string begins the
				// query part of the URL.
				String params = JsonParamsToString.convertToString(jObject).replaceFirst("&", "?");
				String URL = ServerSettingHandler.web_server_url(getActivity())+"UserDriverFav.aspx"+params;
				System.out.println("UPDATE 2");
				System.out.println(URL);
				JsonObjectRequest driver_object_req = new JsonObjectRequest(
						Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
	
	                    @Override
	                    public void onResponse(JSONObject response) {
	                        System.out.println("RESPONS");
	                        System.out.println(response);
	                    }
	                }, new Response.ErrorListener() {
	
				       @Override
				       public void onErrorResponse(VolleyError error) {

				           
				        }
					}) ;
				// Added to the caller's queue, which funcAfterSendRate has already started.
				queue.add(driver_object_req);
			}
		}
	}
	/**
	 * Sends the driver and car ratings for a call and keeps the loader open until a reply. Success
	 * runs funcAfterSendRate. Failure dismisses the loader and shows an alert (new API failure, or
	 * an older reply without OK) or a toast (older network error).
	 */
	public void send_rate(String call_id, final String driver_id, String taxi_no, final Integer car, final Integer drivr, String rate_note){
		// Star indexes 0 to 4 become ratings 1 to 5, so the default index 4 sends 5.
		final Integer car_rater = car + 1;
		final Integer driver_rater = drivr + 1;
		// The loader is a static shared with MapContainerFragment; each outcome below dismisses
		// it.
		MapContainerFragment.loader.setTitle(getResources().getString(R.string.loading));
		MapContainerFragment.loader.setMessage(getResources().getString(R.string.wait_while_loading2));
		MapContainerFragment.loader.show();
		if (Service.isNewAPIAvailable(getActivity())){
			RatingInfo rating = new RatingInfo();
			// Integer.parseInt throws NumberFormatException if an id argument is not a plain
			// integer.
			rating.setId(Integer.parseInt(driver_id));
			rating.setCallId(Integer.parseInt(call_id));
			rating.setTaxiNo(Integer.parseInt(taxi_no));
			rating.setEmail(UserProfileHandler.email(getActivity()));
			rating.setComments(rate_note);
			rating.setRateTaxi(car_rater);
			rating.setRate(driver_rater);
			
			DriversHandler.sharedInstance(getActivity()).rate(rating, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {

				@Override
                public void onResultReady(UpdateResult.UpdateResponse result, int statusCode, int flags) {
					funcAfterSendRate(Integer.parseInt(driver_id));
				}
				@Override
				public boolean onFailure(String message, String error, int statusCode) {
					MapContainerFragment.loader.dismiss();
					new AlertDialog.Builder(getActivity())
				 	    .setTitle(getActivity().getString(R.string.alert))
				 	    .setMessage(getActivity().getString(R.string.something_went_wrong))
				 	    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						} )
						 .setCancelable(false)
				 	    .create()
				 	    .show();
					// After showing its own alert, the handler still passes the failure to the
					// base listener and returns that result.
					return super.onFailure(message, error, statusCode);
				}
			});
		} else {
			// The older path builds a new Volley queue for this one request.
			queue_request = Volley.newRequestQueue(getActivity());
			queue_request.start();
			JSONObject jObject=new JSONObject();
			try {
				jObject.put("calltype", "rate");
				jObject.put("token",Uri.encode(UserProfileHandler.token(getActivity())));
				jObject.put("driverId", driver_id);
				jObject.put("callid", call_id);
				jObject.put("taxino", taxi_no);
				jObject.put("email",Uri.encode(UserProfileHandler.email(getActivity())));
				jObject.put("ratingTaxi", car_rater);
				jObject.put("ratingDriver", driver_rater);
				jObject.put("action", "set");
				// Token, email and comment are URI-encoded before conversion; the ratings go out
				// as 1 to 5.
				jObject.put("comment", Uri.encode(rate_note));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jObject.toString()!=null){
				String params=JsonParamsToString.convertToString(jObject).replaceFirst("&", "?");
				// The URL is the web server URL, then the postfix URL from the settings, then the
				// query string.
				String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())) + params;
				Log.i("IQTaxi", "Rating set URL: " + url);
				StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
			                new Response.Listener<String>() {
			                    @Override
			                    public void onResponse(String response) {
			                        // response
			                    	Log.i("IQTaxi", "set rate response: " + response);
			                        // Any reply containing OK counts as success; any other text
			                        // shows the error alert.
			                        if (response.contains("OK")) {
			                        	funcAfterSendRate(Integer.parseInt(driver_id));
			                        } else {
										MapContainerFragment.loader.dismiss();
										new AlertDialog.Builder(getActivity())
									 	    .setTitle(getActivity().getString(R.string.alert))
									 	    .setMessage(getActivity().getString(R.string.something_went_wrong))
									 	    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {}
												} )
												 .setCancelable(false)
										 	    .create()
										 	    .show();
			                        }
			                    }
			                },
			                new Response.ErrorListener() {
			                    @Override
			                    public void onErrorResponse(VolleyError error) {
			                        // error
			                    	Log.i("IQTaxi", "post response error: " + error);
			                    	MapContainerFragment.loader.dismiss();
			                    	Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
			                    }
			                }
			        );
				queue_request.add(stringRequest);
			}
		}
	}

	/**
	 * Closes the loader and shows a thank-you alert that cannot be cancelled. Pressing OK
	 * dismisses the rate dialog. Unless a fragment tagged rate_dialog is still added, OK also
	 * toggles CallsFragment.visible_or_not and sends the mark code through update_favorites on a
	 * newly started queue.
	 */
	private void funcAfterSendRate(int driver_id) {
		MapContainerFragment.loader.dismiss();
		new AlertDialog.Builder(getActivity())
	 	    .setMessage(getActivity().getString(R.string.thank_you))
	 	    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				getDialog().dismiss();
				if ( getFragmentManager().findFragmentByTag("rate_dialog").isAdded()){
					
                    }
			else{
		    	CallsFragment.visible_or_not.setChecked(!CallsFragment.visible_or_not.isChecked());
		    	RequestQueue queue = Volley.newRequestQueue(getActivity());
				queue.start();  
				// The heart gives FAVORITE, otherwise the checkbox gives EXCLUDE, otherwise the
				// code stays -1. A mark that conflicts with type_rates is reset to type_rates. For
				// example, with type_rates 11 and exclusion checked, the code is first 10, then
				// the conflict rule resets it to 11.
				Integer type_code=-1;
				if (driver_excluded==true ){
					type_code=EXCLUDE;
				}
				if(favorite_driver_enabled==true){
					type_code=FAVORITE;
				}
				if(type_rates==FAVORITE && driver_excluded==true ){
					type_code=type_rates;
				}
				
				if(type_rates==EXCLUDE && favorite_driver_enabled==true ){
					type_code=type_rates;
				}
				
				update_favorites(driver_id, queue, type_code);
			}
			} } )
			 .setCancelable(false)
	 	    .create()
	 	    .show();
	}
	
	
	
}
