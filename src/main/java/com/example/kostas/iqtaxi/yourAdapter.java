/*
 * Fills a list of driver names, each matched by position to an id in driverIds, and gives every
 * row a remove button and an edit button whose behaviour depends on whether tab is "blocked".
 * Remove asks for confirmation and then marks the driver with type -1. Edit lets the user change
 * the alias while keeping its prefix, then marks the driver with type 10 for the blocked tab or 11
 * otherwise. Both go through update_favorites or edit_favorites, which use DriversHandler when the
 * new API is available and otherwise send a GET to UserDriverFav.aspx through Volley. A removal
 * reloads the screen through manageResponseForUpdFav, while an edit only redraws the rows.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Drivers.MarkDriverRequest;
import PelteVex.Models.Drivers.RestrictType;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;

import org.json.JSONException;
import org.json.JSONObject;

class yourAdapter extends BaseAdapter {

	Context context;
	/**
	 * Row labels; data and driverIds must stay aligned by index, since clicks look up driverIds
	 * with the row's position.
	 */
	String[] data;
	/**
	 * Static, so every instance shares it and each constructor replaces it with one from its own
	 * context.
	 */
	private static LayoutInflater inflater = null;
	ArrayList<Integer> driverIds ;
	String tab;

	public yourAdapter(Context context, String[] data, ArrayList<Integer> driverIds, String tab) {

		this.context = context;
		this.data = data;
		this.driverIds = driverIds;
		this.tab = tab;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// The row count comes from data alone, so driverIds needs at least as many entries or a
		// click throws IndexOutOfBoundsException.
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// A recycled row view is reused, and a new one is inflated only when none is given.
		if (convertView == null)
			vi = inflater.inflate(R.layout.drivers_row, null);

		TextView text = (TextView) vi.findViewById(R.id.header2);
		text.setText(data[position]);
		ImageButton heart = (ImageButton) vi.findViewById(R.id.heart);
		ImageButton unselect = (ImageButton) vi.findViewById(R.id.unselect);
		ImageButton edit = (ImageButton) vi.findViewById(R.id.edit);

		// On the blocked tab the row swaps in delete and blocked-driver icons; other tabs keep the
		// layout's images.
		if(tab.equalsIgnoreCase("blocked")){
			unselect.setImageResource(R.drawable.favorites_delete_icon_b);
			heart.setImageResource(R.drawable.abort_driver);
		}

		unselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialoglayout = inflater.inflate(R.layout.custom_alert_standard, null);
				builder1.setView(dialoglayout);
				TextView title = (TextView) dialoglayout
						.findViewById(R.id.title);
				title.setText(R.string.update_drivers_title);
				TextView msg = (TextView) dialoglayout
						.findViewById(R.id.msg);
				msg.setText(R.string.update_drivers_msg);
				msg.setGravity(Gravity.CENTER);

				Button negative = (Button) dialoglayout.findViewById(R.id.cancelTaxiNegativeButton);
				Button positive = (Button) dialoglayout.findViewById(R.id.cancelTaxiPositiveButton);
				positive.setText(R.string.ok);
				negative.setText(R.string.exit);

				final AlertDialog alert = builder1.create();

				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each confirmation builds a new request queue, and the dialog stays open
						// until the response restarts the activity.
						RequestQueue queue = Volley.newRequestQueue(v.getContext());
						queue.start();
						update_favorites(driverIds.get(position), queue);
					}
				});

				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});

				alert.show();
			}

		});
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialoglayout = inflater.inflate(R.layout.custom_favblock, null);
				builder1.setView(dialoglayout);

				final TextView heading = (TextView) dialoglayout.findViewById(R.id.edit3);
				TextView title = (TextView) dialoglayout.findViewById(R.id.text1);
				Button dialogButton = (Button) dialoglayout
						.findViewById(R.id.cancelTaxiNegativeButton);
				Button dialogButton2 = (Button) dialoglayout
						.findViewById(R.id.cancelTaxiPositiveButton);
				dialogButton2.setText(R.string.save);
				dialogButton.setText(R.string.Cancel);

				final EditText ed_name = (EditText)dialoglayout.findViewById(R.id.com);

				final EditText ed = (EditText)dialoglayout.findViewById(R.id.com3);
				// The comment field is hidden, so the comment sent is whatever text that field
				// holds from the layout; an empty one leaves comments out of the request.
				ed.setVisibility(View.GONE);
				heading.setVisibility(View.GONE);
				ed_name.setText(data[position]);

				Selection.setSelection(ed_name.getText(), ed_name.getText().length());

				ed_name.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					public void afterTextChanged(Editable s) {
						Log.i("SPAN1", "SPAN");

						// The alias must keep the part before the first "_" as its prefix
						String apply = data[position].split("_")[0] + "_";
						// For "Nick_Old" the prefix is "Nick_"; deleting back to "Nick" fails the
						// check and resets the text to "Nick_". With no "_" in the label the whole
						// label becomes the prefix, so "John" gives "John_". The setText call
						// re-enters this watcher, but the new text passes the check, which ends
						// the loop. The watcher is attached after the initial setText, so that
						// first text is never checked.
						if (!s.toString().startsWith(apply)){
							Log.i("SPAN2", "SPAN");
							ed_name.setText(apply);
							Log.i("SPAN3", "SPAN");
							Selection.setSelection(ed_name.getText(), ed_name.getText().length());

						}
						Log.i("SPAN4", "SPAN");
					}
				});
				final AlertDialog alert = builder1.create();

				dialogButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The alias is written into data first, so the redrawn row shows it once
						// the request succeeds.
						data[position] = ed_name.getText().toString();
						if( data[position].length() != 0 ){
							RequestQueue queue = Volley.newRequestQueue(context);
							queue.start();


							// Type 10 is sent for the blocked tab and 11 for any other tab.
							if (tab.equalsIgnoreCase("blocked")) {
								edit_favorites(driverIds.get(position), queue, 10, ed.getText().toString(), data[position]);
							} else
								edit_favorites(driverIds.get(position), queue, 11, ed.getText().toString(), data[position]);

							alert.dismiss();
						}
					}
				});

				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});

				alert.show();
			}
		});
		return vi;
	}

	/**
	 * Clears the driver's mark with type -1, then reloads the screen when the reply arrives.
	 */
	public void update_favorites(int driverId, RequestQueue queue){
		if(Service.isNewAPIAvailable(context)) {
			RestrictType eType = RestrictType.unmarked;
			// Picks the RestrictType whose id is -1, taking the last one if several match; if none
			// matches it stays unmarked.
			for (RestrictType et : RestrictType.values()){
				if (et.getId() == -1){
					eType = et;
				}
			}

			MarkDriverRequest paramsObject = new MarkDriverRequest();
			paramsObject.setMarkType(eType);
			paramsObject.setDriverId(driverId);

			DriversHandler.sharedInstance(context).markDriver(paramsObject, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
				@Override
				public void onResultReady(UpdateResult.UpdateResponse result, int responseCode, int context) {
					manageResponseForUpdFav();
				}
			});
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tp", "upd");
				jsonObject.put("type", -1);
				jsonObject.put("DriverID", driverId);
				// The token is percent-encoded before the pairs are turned into a query string.
				jsonObject.put("token", Uri.encode(UserProfileHandler.token(context)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject.toString() != null) {
				// The first '&' becomes '?', so the pairs can follow the page name as its query.
				String params = JsonParamsToString.convertToString(jsonObject).replaceFirst("&", "?");

				String url = ServerSettingHandler.web_server_url(context) + "UserDriverFav.aspx" + params;
				System.out.println("UPDATE");
				System.out.println(url);
				JsonObjectRequest jsobj = new JsonObjectRequest(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {


							@Override
							public void onResponse(JSONObject response) {
								Log.i("TAB VALUE", tab);
								manageResponseForUpdFav();
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

				queue.add(jsobj);
			}
		}
	}

	/**
	 * context must be an Activity or the casts throw. The blocked tab starts a new DriversActivity
	 * with "position" 1, and other tabs restart with the current intent. In both cases the
	 * activity is finished before the start, and animations are turned off through the flag and
	 * overridePendingTransition(0, 0).
	 */
	private void manageResponseForUpdFav(){
		if( tab.equalsIgnoreCase("blocked") ) {
			Intent i = new Intent(context, DriversActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("position",1);
			((Activity)context).finish();
			context.startActivity(i);
			((Activity)context).overridePendingTransition(0, 0);
		}
		else {
            Intent i = ((Activity)context).getIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity) context).finish();
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(0, 0);
        }
	}


	/**
	 * Sends a mark of fav_type with the new alias and any non-empty comment, then redraws the rows
	 * without reloading the screen.
	 */
	public void edit_favorites(int driverId, RequestQueue queue, Integer fav_type, String comment, String alias) {

		if(Service.isNewAPIAvailable(context)) {
			RestrictType eType = RestrictType.unmarked;
			for (RestrictType et : RestrictType.values()){
				// Same lookup as in update_favorites but keyed on fav_type; an unknown type leaves
				// the mark as unmarked.
				if (et.getId() == fav_type){
					eType = et;
				}
			}

			MarkDriverRequest paramsObject = new MarkDriverRequest();
			paramsObject.setMarkType(eType);
			paramsObject.setDriverId(driverId);
			paramsObject.setAlias(alias);
			// Empty comments are left out, so the request carries no comments field.
			if(comment.length() != 0) {
				paramsObject.setComments(comment);
			}


			DriversHandler.sharedInstance(context).markDriver(paramsObject, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
				@Override
				public void onResultReady(UpdateResult.UpdateResponse result, int responseCode, int context) {
					System.out.println("RESPONS" + responseCode);
					System.out.println(result);
					notifyDataSetChanged();
				}
			});
		} else {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("tp", "upd");
				jsonObject.put("type", fav_type);
				jsonObject.put("DriverID", driverId);
				jsonObject.put("token", Uri.encode(UserProfileHandler.token(context)));
				if (comment.length() != 0) {
					jsonObject.put("cmnt", Uri.encode(comment));
				}
				jsonObject.put("alias", Uri.encode(alias));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Spaces still left in the query are turned into %20 after the first '&' becomes '?'.
			String params = JsonParamsToString.convertToString(jsonObject)
					.replaceFirst("&", "?")
					.replace(" ", "%20");

			String url = ServerSettingHandler.web_server_url(context) + "UserDriverFav.aspx" + params;

			JsonObjectRequest jsobj = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("RESPONS");
							System.out.println(response);
							// Redraws the rows from data, which already holds the new alias.
							notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					System.out.println("RESPONS_ERR");
				}
			});

			queue.add(jsobj);
		}
	}
}
