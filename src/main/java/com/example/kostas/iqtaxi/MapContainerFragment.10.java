package com.example.kostas.iqtaxi;

import Adapters.ComingTaxisAdapter;
import PelteVex.Handlers.MessagesHandler;
import PelteVex.Models.Msgs.DriverMessage;
import PelteVex.Models.Msgs.DriverMessagesResult;
import PelteVex.Service;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.app.NotificationCompat;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;

import definitions.CallDataHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gcm.GcmIntentService;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;
import map.MapWrapperMarkerOptions;

import messages.Message;

import misc.BaseServiceHandler;
import misc.RandomNumber;
import objects.CallResult;
import objects.RouteInfo;
import objects.Taxi;
import views.Slider;

public class MapContainerFragment extends Fragment implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener,
		Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {
	public static boolean completeCallFlag = true;
	private final HashSet<Long> notifiedMessages;
	Button call_results_cancel;
	String c_url = null, d_url = null;
	RouteInfo routeInfo;
	public static ArrayList<CallResult> call_results_array;
	ArrayList<CallResult> call_results_data;
	ListView call_results_list;
	MapWrapper map_2;
	private FloatingActionMenu callTypes;
	int finished_coming_animations_counter;
	LinearLayout bottom_coming_view;
	TextView bottom_coming_driver_details;
	TextView bottom_coming_car_details;
	ImageView bottom_coming_driver_photo;
	ImageView bottom_coming_car_photo;
	ProgressBar coming_taxis_progressBar;
	Boolean finished_get_taxi_positions, active_taxi_positions_handler;
	Handler taxi_positions_handler;
	Integer getting_taxi_positions_counter;
	ArrayList<Taxi> coming_taxi_array_list;
	ComingTaxisAdapter coming_taxis_adapter;
	int position;
	public Boolean comingTaxiFlag;
	MapWrapperMarker marker_for_est_time_info;
	static SharedPreferences shared_preferences;
	private View driverInfoView;
	private boolean expandedBottomView;

	/**
	 * Polls for driver messages and raises one notification per message id. Ids already notified
	 * are kept in notifiedMessages for the fragment's lifetime, so repeated polls returning the
	 * same messages do not notify twice.
	 */
	private void checkForMessages() {
		if (Service.isNewAPIAvailable(getActivity())) {
			// The newer API returns int ids; they are widened to long below so both branches share
			// the same notifiedMessages set.
			MessagesHandler.sharedInstance(getActivity()).getMsgsList(
					new BaseServiceHandler.OnResultReadyListener<DriverMessagesResult.DriverMessages_Response>() {
						@Override
						public void onResultReady(final DriverMessagesResult.DriverMessages_Response result, int httpCode, int serviceCode) {
							// The result is handled through the view's post() on the UI thread;
							// the set is still locked because both branches and later polls touch
							// it.
							getView().post(new Runnable() {
								@Override
								public void run() {
									synchronized (notifiedMessages) {
										for (DriverMessage msg : result.getMsgs()) {
											if (!notifiedMessages.contains((long) msg.getId())) {
												notifiedMessages.add((long) msg.getId());
												GcmIntentService.sendNotification(getActivity(), msg.toBundle());
											}
										}
									}
								}
							});
						}
					}
			);
		} else {
			messages.MessagesHandler.sharedInstance().getMessages(false, new BaseServiceHandler.OnResultsReadyListener<Message>() {
				@Override
				public void onResultsReady(final Message[] results) {
					// An empty result posts nothing, so no UI work is queued.
					if (results.length > 0) {
						getView().post(new Runnable() {
							@Override
							public void run() {
								synchronized (notifiedMessages) {
									for (Message msg : results) {
										if (!notifiedMessages.contains(msg.getId())) {
											notifiedMessages.add(msg.getId());

											// Any newly seen message in the older path also clears
											// comingTaxiFlag.
											comingTaxiFlag = false;
											GcmIntentService.sendNotification(getActivity(), msg.toBundle());
										}
									}
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Syncs the map with the latest list of taxis coming to the pickup. Taxis missing from
	 * taxi_array_list are removed first, new ones get a marker, and known ones are updated in
	 * place so their existing marker is reused. With run_as_normal false, markers and data are
	 * updated but nothing is moved or animated and the camera stays put.
	 */
	public void showComingTaxisOnMap(ArrayList<Taxi> taxi_array_list, boolean run_as_normal) {
		callTypes.setVisibility(View.INVISIBLE);
		//Search coming_taxi list, see if taxi is in there. If it is not in there remove it.
		ArrayList<Taxi> to_remove = new ArrayList<>();
		for (Taxi t : coming_taxi_array_list) {
			Taxi matchingTaxi = getTaxiById(t.getTaxino(), taxi_array_list);
			if (matchingTaxi == null) {
				to_remove.add(t);
			}
		}

		// The estimated-time marker is rebuilt on each refresh, so the old one is always dropped
		// here.
		if (marker_for_est_time_info != null) {
			marker_for_est_time_info.remove();
			marker_for_est_time_info = null;
		}

		removeTaxisFromMap(to_remove, 1);

		//Declare markers
		MapWrapperMarker marker;

		// Counts taxis whose marker has reached its final position; checkIsAllTaxisFinished
		// compares against it, so it must be reset before any animation starts.
		finished_coming_animations_counter = 0;

		for (Taxi t : taxi_array_list) {
			Boolean animate_taxi_flag = false;
			Taxi taxi = getTaxiById(t.getTaxino(), coming_taxi_array_list);
			//Check if taxi has been already added on the map
			if (taxi == null) {
				// A new taxi starts at the first polyline point when there is one, so the
				// animation runs along the whole route; otherwise it starts at its last known
				// coordinate.
				taxi = t;
				animate_taxi_flag = true;
				System.out.println("POLYLINE2 IS ");

				List<LatLng> poly_1;
				poly_1 = t.getPolyline();

				LatLng init_coordinate;

				//Check if polyline initial coordinate is available
				if (poly_1.size() > 0)
					init_coordinate = poly_1.get(0);
				else
					init_coordinate = t.getLast_coordinate();

				Bitmap bitmap;
				int size = (int) getResources().getDimension(R.dimen.coming_marker_height);

				bitmap = drawTextToBitmap(getActivity(), R.drawable.coming_taxi2x, t.getTaxino());

				//Add marker on map
				marker = map_2.addMarker(new MapWrapperMarkerOptions().position(init_coordinate).icon(Bitmap.createScaledBitmap(bitmap, size, size, false)).anchor(0.5f, 0.5f));
				t.setMarker(marker);

				coming_taxi_array_list.add(t);

			} else {
				//Search to see if polyline has changed
				if (taxi.getLinux_time().longValue() != t.getLinux_time().longValue()) {
					animate_taxi_flag = true;
				}

				// Position fields are copied only from a valid report, so an invalid one leaves
				// the marker at the last good location.
				if (t.getValid()) {
					taxi.setLat(t.getLat());
					taxi.setLng(t.getLng());
					taxi.setLast_coordinate(t.getLast_coordinate());
				}

				taxi.setOrient(t.getOrient());
				taxi.setDate(t.getDate());
				taxi.setMask(t.getMask());
				taxi.setType(t.getType());
				taxi.setEst_time(t.getEst_time());
				taxi.setLinux_time(t.getLinux_time());
				taxi.setValid(t.getValid());
				System.out.println("POLYLINE0 IS ");
				taxi.setPoly(t.getPoly());
				taxi.setPolyline(t.getPolyline());
				taxi.setCall_status(t.getCall_status());
				taxi.setTaxi_status(t.getTaxi_status());

				marker = taxi.getMarker();

				updateTaxiWithId(taxi, 1);
			}

			if (run_as_normal) {
				List<LatLng> taxi_points = taxi.getPolyline();

				if (taxi.getPolyline() != null) {
					// Animation needs points, a new report and a valid position; every other case
					// jumps straight to the last coordinate and counts as finished at once.
					if (taxi_points.size() > 0 && animate_taxi_flag && taxi.getValid()) {
						animateMarker(marker, taxi_points, 0, false, 1);
					} else {
						marker.setPosition(taxi.getLast_coordinate());
						finished_coming_animations_counter++;
						checkIsAllTaxisFinished(1);
					}
				} else {
					marker.setPosition(taxi.getLast_coordinate());
					finished_coming_animations_counter++;
					checkIsAllTaxisFinished(1);
				}
			}
		}
		//If there are coming taxis Show these taxis and their client position

		Bitmap bitmap;

		// Frames the camera on every coming taxi together with the pickup flag.
		if (coming_taxi_array_list.size() > 0 && run_as_normal) {
			//Get bounds
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			ArrayList<MapWrapperMarker> marker_array_list = new ArrayList<>();
			// Pickup coordinates are stored as integer microdegrees, e.g. 37975000 / 10^6 = 37.975
			// degrees.
			double lat_pos = CallDataHandler.pick_up_lat_int(getActivity()) / Math.pow(10, 6);
			double lng_pos = CallDataHandler.pick_up_long_int(getActivity()) / Math.pow(10, 6);
			LatLng position = new LatLng(lat_pos, lng_pos);
			int size = (int) getResources().getDimension(R.dimen.flag_marker_height);

			for (Taxi t : coming_taxi_array_list) {
				marker = t.getMarker_flag();

				//Check if flag marker has been drawed before
				if (t.getMarker_flag() == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.me_flag);

					//Build marker for flag
					marker = map_2.addMarker(new MapWrapperMarkerOptions().position(position).icon(Bitmap.createScaledBitmap(bitmap, size, size, false)).anchor(0.5f, 0.5f));

					//Put marker on Taxi
					t.setMarker_flag(marker);

				}

				//Add taxi route data.(Taxi location).Calculate latlng bounds based on those variables.
				marker_array_list.add(t.getMarker());
				marker_array_list.add(marker);

			}

			//Based on ArrayList with Markers, calculate shared_bounds for camera
			for (MapWrapperMarker m : marker_array_list) {
				builder.include(m.getPosition());
			}

			LatLngBounds bounds = builder.build();

			//Move camera to specific bounds
			Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			Point size_c = new Point();
			display.getSize(size_c);


			int width = size_c.x;
			// Padding around the bounds is a fifth of the screen height, e.g. 1920 px tall gives
			// 384 px.
			int height = size_c.y / 5; // offset from edges of the map, a fifth of the screen height


			//camera used to zoom in route bounds
			map_2.animateCamera(bounds, height);
		}

		System.out.println("TEST2");

		update_coming_taxis_list();
		// Called again after the list update in case no taxi needed animating.
		checkIsAllTaxisFinished(1);
	}

	/**
	 * Starts the periodic refresh of coming-taxi positions. Each run reschedules itself only while
	 * the "get_taxi_positions_flag" preference is true; once it is false the loop stops until this
	 * method is called again.
	 */
	public void get_coming_taxis_interval() {
		getting_taxi_positions_counter = 0;
		taxi_positions_handler.postDelayed(new Runnable() {
			private long time = 0;

			public void run() {
				active_taxi_positions_handler = shared_preferences.getBoolean("get_taxi_positions_flag", true);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("TAG" + active_taxi_positions_handler);
					}
				});
				if (active_taxi_positions_handler) {
					time += 1000;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
					get_coming_taxis();

					// finished_get_taxi_positions is expected to be set by the fetch; if it is
					// still false at the next tick, the previous fetch has not finished.
					if (finished_get_taxi_positions)
						finished_get_taxi_positions = false;
					else
						debug("Still getting coming taxis data");

					taxi_positions_handler.postDelayed(this, getResources().getInteger(R.integer.refresh_coming_taxis));
				}
			}
		}, getResources().getInteger(R.integer.refresh_coming_taxis));
	}

	/**
	 * Rebuilds the list rows from call_results_array and coming_taxi_array_list. The two are
	 * paired by index, so rows are built only when both have the same size; otherwise the list is
	 * left empty.
	 */
	public void update_coming_taxis_list() {

		coming_taxis_progressBar.setVisibility(View.GONE);

		call_results_data.clear();

		if (call_results_array.size() == coming_taxi_array_list.size()) {

			for (int i = 0; i < call_results_array.size(); i++) {
				Taxi t = coming_taxi_array_list.get(i);

				String c = "";
				double lat = (double) CallDataHandler.pick_up_lat_int(getActivity()) / Math.pow(10, 6);
				double lng = (double) CallDataHandler.pick_up_long_int(getActivity()) / Math.pow(10, 6);

				double lat2 = t.getLast_coordinate().latitude;
				double lng2 = t.getLast_coordinate().longitude;

				Location start = new Location("");
				start.setLatitude(lat);
				start.setLongitude(lng);

				Location end = new Location("");
				end.setLatitude(lat2);
				end.setLongitude(lng2);

				// Straight-line distance in metres from the pickup point to the taxi's last
				// coordinate.
				float distance = start.distanceTo(end);
				int distance_int = Math.round(distance);

				Log.i("switch_to_app_cust_dist", "switch_to_app_cust_dist: " + ServerSettingHandler.switch_to_app_cust_dist(getActivity()).toString());

				// A taxi within the server-configured distance of the pickup triggers the arrival
				// notification, on every refresh while it stays that close.
				if (distance <= ServerSettingHandler.switch_to_app_cust_dist(getActivity()).intValue()) {
					taxi_arrived_notification(call_results_array.get(i).getTaxi_no());
				}

				// Any metric setting containing "k" shows kilometres, anything else miles, e.g.
				// 1500 m gives "1.50" km or "0.93" miles.
				if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
					c = String.format(Locale.US, "%.2f %s", distance / 1000, getResources().getString(R.string.kilometers));
				} else
					c = String.format(Locale.US, "%.2f %s", (distance / 1000 * (float) 0.621371), getResources().getString(R.string.miles));

				CallResult call = new CallResult(call_results_array.get(i).getTaxi_no(),
						call_results_array.get(i).getPlate_no(),
						call_results_array.get(i).getTaxi_type(),
						c,
						t.getTaxi_status(),
						call_results_array.get(i).getTaxi_call_id(),
						call_results_array.get(i).getDriver_image_url(),
						call_results_array.get(i).getCar_image_url(),
						call_results_array.get(i).getDriver_fname(),
						call_results_array.get(i).getDriver_lname(),
						coming_taxi_array_list.get(i).getDriver_phone(),
						call_results_array.get(i).getDriver_id()
				);
				call_results_data.add(call);
			}
		}


		if (call_results_data.size() > 0) {
			coming_taxis_adapter = new ComingTaxisAdapter(getActivity(), R.layout.call_results_row, call_results_data, routeInfo);
			call_results_list.setAdapter(coming_taxis_adapter);


			// The bottom panel shows the row at the current position field, not necessarily the
			// first.
			String taxi_name_temp = String.format(Locale.US, "%s\n%s\n%s", call_results_data.get(position).getDriver_fname(), call_results_data.get(position).getDriver_lname(), call_results_data.get(position).getDriver_phone());
			String taxi_model_temp = String.format(Locale.US, "Taxi:%s\nModel:%s\nLicence:%s", call_results_data.get(position).getTaxi_no(), call_results_data.get(position).getTaxi_type(), call_results_data.get(position).getPlate_no());

			bottom_coming_driver_details.setText(taxi_name_temp);
			bottom_coming_car_details.setText(taxi_model_temp);


			call_results_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
										long itemId) {
					debug("Coming List: zoom on taxi currently disabled");
					if ((coming_taxi_array_list.size() >= itemPosition)) {
						Taxi t = coming_taxi_array_list.get(itemPosition);
						map_2.animateCamera(t.getLast_coordinate());
					}

					// A non-empty d_url is loaded relative to the web server URL and takes
					// precedence; otherwise the row's own image URL is used as given. Nothing is
					// loaded while d_url is null.
					if (d_url != null) {
						if (d_url.length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(ServerSettingHandler.web_server_url(getActivity()) + d_url)
									.placeholder(R.drawable.no_driver_photo)
									.error(R.drawable.no_driver_photo)
									.into(bottom_coming_driver_photo);
						} else if (call_results_data.get(itemPosition).getDriver_image_url().length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(call_results_data.get(itemPosition).getDriver_image_url())
									.placeholder(R.drawable.no_driver_photo)
									.error(R.drawable.no_driver_photo)
									.into(bottom_coming_driver_photo);
						} else {
							bottom_coming_driver_photo.setImageDrawable(getResources().getDrawable(R.drawable.no_driver_photo));
						}
					}
					if (c_url != null) {
						if (c_url.length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(ServerSettingHandler.web_server_url(getActivity()) + c_url)
									.placeholder(R.drawable.no_car_photo)
									.error(R.drawable.no_car_photo)
									.into(bottom_coming_car_photo);
						} else if (call_results_data.get(itemPosition).getCar_image_url().length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(call_results_data.get(itemPosition).getCar_image_url())
									.placeholder(R.drawable.no_car_photo)
									.error(R.drawable.no_car_photo)
									.into(bottom_coming_car_photo);
						}
					}

					String taxi_name_temp = String.format(Locale.US, "%s\n%s\n%s", call_results_data.get(itemPosition).getDriver_fname(), call_results_data.get(itemPosition).getDriver_lname(), call_results_data.get(itemPosition).getDriver_phone());
					String taxi_model_temp = String.format(Locale.US, "Taxi:%s\nModel:%s\nLicence:%s", call_results_data.get(itemPosition).getTaxi_no(), call_results_data.get(itemPosition).getTaxi_type(), call_results_data.get(itemPosition).getPlate_no());

					bottom_coming_driver_details.setText(taxi_name_temp);
					bottom_coming_car_details.setText(taxi_model_temp);
					bottom_coming_view.setVisibility(View.VISIBLE);
					driverInfoView.setVisibility(View.VISIBLE);
					expandedBottomView = false;
					setDriverInfoViewImage();
				}
			});
			int boarding_or_fault = boarding_or_fault();

			call_results_cancel.setVisibility(allowCancel() ? View.VISIBLE : View.GONE);

			debug("boarding_or_fault: " + boarding_or_fault);

			debug("coming_taxi_array_list size: " + coming_taxi_array_list.size());

			// complete_call_mode runs once per call. completeCallFlag blocks repeats on later
			// refreshes, and status 8 re-arms it so that state always reaches complete_call_mode.
			if (boarding_or_fault != 0) {
				debug("All are boarding_or_fault all");

				if (boarding_or_fault == 8)
					completeCallFlag = true;
				if (completeCallFlag) {
					complete_call_mode(boarding_or_fault, false);
					completeCallFlag = false;
				}
			}
		}
	}

	/**
	 * Cancelling stays allowed only while no coming taxi has reached one of the blocking states.
	 * Returning false also clears comingTaxiFlag.
	 */
	public boolean allowCancel() {

		for (Taxi t : coming_taxi_array_list) {
			debug("taxi_status: " + t.getTaxi_status());
			// cancelling is not allowed once any taxi is in one of these states
			if (t.getTaxi_status().equals(8) ||
					t.getTaxi_status().equals(9) ||
					t.getTaxi_status().equals(3) ||
					t.getCall_status().equals(3) ||
					t.getTaxi_status().equals(254) ||
					t.getCall_status().equals(254)
					) {
				comingTaxiFlag = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 9 or 8 for the first taxi, in list order, whose taxi or call status matches; for a
	 * single taxi 9 is checked before 8. Returns 0 when none match or the list is empty.
	 */
	public int boarding_or_fault() {
		for (Taxi t : coming_taxi_array_list) {
			debug("taxi_status: " + t.getTaxi_status());
			if (t.getTaxi_status().equals(9) || t.getCall_status().equals(9))
				return 9;
			else if (t.getTaxi_status().equals(8) || t.getCall_status().equals(8))
				return 8;
		}

		return 0;
	}

	public void won_points_notification(String won_points) {

		NotificationCompat.Builder mBuilder;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.side_bar_campaigns);

		mBuilder =
				new NotificationCompat.Builder(getActivity())
						.setSmallIcon(R.drawable.logo_medium)
						.setContentTitle(getString(R.string.congratulations_text))
						.setStyle(
								new NotificationCompat.BigTextStyle()
										.bigText(String.format(Locale.US, getString(R.string.won_number_of_points), won_points))
						)
						.setContentText(String.format(Locale.US, getString(R.string.won_number_of_points), won_points))
						.setLargeIcon(bitmap);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(getActivity(), MapActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The type "campaigns_list" marks this launch so MapActivity can tell it apart from a
		// normal start; SINGLE_TOP reuses a running instance.
		resultIntent.setType("campaigns_list");

		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(sound);

		NotificationManager mNotificationManager =
				(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// A random id between 1 and 1000 is used, so a new points notification usually does not
		// replace an earlier one.
		mNotificationManager.notify(RandomNumber.RandomInt(1, 1000), mBuilder.build());
	}
}
