/*
 * Builds an address search field from an auto-complete text box, an options spinner and a
 * favorites spinner, all wired in init. Typed text is geocoded through GeocodingUtils after a
 * two-second pause, or on the keyboard's Go action. Matches fill the drop-down, and picking one
 * stores lastAddress and reports to the single LocationSearchViewListener. A points-of-interest
 * option geocodes the text to a center, queries the Foursquare venue search through Volley, and
 * parses venues into labels and coordinate lists. It then reverse-geocodes each venue, so
 * drop-down row i maps to final_addresses entry i. Shared fields (actionTriggeredTimes,
 * actionTriggered, foursquare_enabled, serverLat/serverLng) coordinate the watchers, the editor
 * action and the options, and another instance passed to sendPickup supplies the search center.
 */
package views;

import Adapters.SpinnerAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.CallTaxiDialogFragment;
import com.example.kostas.iqtaxi.GeneralUtils;
import com.example.kostas.iqtaxi.MapContainerFragment;
import com.google.android.gms.maps.model.LatLng;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gr.iqs.leadertaxi_client.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import map.MapWrapper;

import misc.BaseServiceHandler;
import misc.FavoritesHandler;
import misc.GeocodingUtils;

import objects.Favorite;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every constructor calls init, which creates and wires the child views, so setters such as
 * setAddress work only after construction has finished.
 */
public class LocationSearchView extends RelativeLayout {

	/**
	 * Assigned in init after the attribute block; the same-named local inside init is a separate
	 * variable used only for attribute handling.
	 */
	private AutoCompleteTextView locationSearchSearchEditText;
	private ImageView locationSearchViewMoreOptionsButton;
	private Spinner locationSearchViewMoreOptionsSpinner;
	private Spinner locationSearchViewFavoriteSpinner;
	/**
	 * Most callbacks check it for null before calling it, so leaving it unset silences them.
	 */
	private LocationSearchViewListener locationSearchViewListener;
	/**
	 * Set by setAddress and by every drop-down pick handler; the add-to-favorites option and
	 * getAddress read it.
	 */
	private Address lastAddress;
	MapContainerFragment mapContainer;
	List<Address> addresses;
	/**
	 * Read from styled attribute index 0 once, in init, and only decides whether the
	 * add-to-favorites entry is appended; changing it later has no effect on the menu.
	 */
	private boolean allowAddFavorite = true;
	Boolean favoritesPressed = false;
	/**
	 * Menu entries in display order; the options spinner shows a header at position 0, so spinner
	 * position i runs options[i - 1].
	 */
	private Option[] options = new Option[0];
	double cur_server_lat;
	double cur_server_lng;

	/**
	 * Passes no attributes, so the attribute block in init is skipped: the icon stays as in the
	 * layout and adding favorites stays allowed.
	 */
	public LocationSearchView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Listener that is notified whenever the {@link LocationSearchView} address
	 * changes.
	 */
	public static abstract class LocationSearchViewListener {
		/**
		 * Receives the picked address and the whole list it came from, which for a point of
		 * interest is that venue's reverse-geocoded addresses.
		 */
		public abstract void onSearchResultSelected(LocationSearchView locationSearchView, Address address, List<Address> allAddresses);
		/**
		 * Called when debounced geocoding finds nothing; the address passed is lastAddress, which
		 * may be an earlier pick or null.
		 */
		public abstract void onInvalidAddress(LocationSearchView locationSearchView, Address address);
		/**
		 * Called only for real favorites picked in the favorites spinner, never for the header row
		 * or EmptyFavorite entries.
		 */
		public abstract void onFavoriteSelected(LocationSearchView locationSearchView, Favorite favorite);
		/**
		 * Called from the runnable handed to the no-favorites alert.
		 */
		public abstract void onNoFavoritesFound(LocationSearchView locationSearchView);
		/**
		 * Receives every touch on the text field; the field still handles the touch itself because
		 * the forwarding listener returns false.
		 */
		public abstract void onTouch(LocationSearchView locationSearchView, View v, MotionEvent event);

		/**
		 * Optional hook with an empty default that forwards the text field's beforeTextChanged
		 * arguments unchanged.
		 */
		public void beforeTextChanged(LocationSearchView locationSearchView, CharSequence charSequence, int i, int i1, int i2) {
		}
	}

	/**
	 * Property to change the listener. There can only be one listener.
	 */
	public void setLocationSearchViewListener(LocationSearchViewListener locationSearchViewListener) {
		// Replaces any earlier listener; passing null turns off the null-checked notifications.
		this.locationSearchViewListener = locationSearchViewListener;
	}

	/**
	 * Shows the given address in the search field, or a placeholder text when it is null.
	 */
	public void setAddress(Address address, int inc) {
		// lastAddress changes before setText so any text watcher run by setText already sees the
		// new address.
		lastAddress = address;
		if (address != null) {
			// The setText below counts as a text change and raises this counter. With inc 1 it
			// reaches 2, which starts no search; the next user edit reaches 3 and can start one.
			actionTriggeredTimes = inc;
			locationSearchSearchEditText.setText(GeocodingUtils.formatAddress(address));
			this.locationSearchSearchEditText.setError(null);
			// Records that a real address is shown; ToChangeOrder reports it.
			changeOrder = true;
		} else {
			// A null address shows the placeholder text without resetting actionTriggeredTimes, so
			// this setText also raises the counter.
			locationSearchSearchEditText.setText(R.string.no_address);
			this.locationSearchSearchEditText.setError(null);
			changeOrder = false;
		}
	}

	/**
	 * Returns true only after setAddress last received a non-null address; it starts false.
	 */
	public boolean ToChangeOrder(){
		return changeOrder;
	}


	/**
	 * Empties the field only for a null address, and leaves lastAddress, the counter and
	 * changeOrder as they were.
	 */
	public void emptyAddressText(Address address, int inc){
		if (address==null){
			locationSearchSearchEditText.setText(null);
			this.locationSearchSearchEditText.setError(null);
		}
	}
	Geocoder geocoder;
	LocationSearchView pick_up;
	Boolean changeOrder = false;
	/**
	 * The given view's address, when set, becomes the center for point-of-interest searches in
	 * afterTextChanged and the editor action.
	 */
	public void sendPickup(LocationSearchView pick_up){
		this.pick_up = pick_up;
	}

	/**
	 * The address selected from the search, or null
	 */
	public Address getAddress() {
		// Reflects whichever ran last, setAddress or a drop-down pick; picking a favorite does not
		// change it here.
		return lastAddress;
	}


	/**
	 * The error shown on the search field, or null if there is none
	 */
	public CharSequence getError() {
		// Maps an empty error text to null so callers test a single case.
		return !TextUtils.isEmpty(this.locationSearchSearchEditText.getError()) ? this.locationSearchSearchEditText.getError() : null;
	}

	/**
	 * Shared initializer
	 */
	private void init(Context context, AttributeSet attrs) {
		// Assign the right properties to the views
		LayoutInflater mInflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The inflated layout is added full width, and the lookups that follow find its children.
		addView(mInflater.inflate(R.layout.location_search_view, null), layoutParams);
		ImageView locationSearchViewImageView = (ImageView) findViewById(R.id.locationSearchViewImageView);
		AutoCompleteTextView locationSearchSearchEditText = (AutoCompleteTextView) findViewById(R.id.locationSearchSearchEditText);
		// Parse the attributes
		if (attrs != null) {
			// Attributes are read by raw index: 0 allows favorites, 1 is the drop-down anchor, 2
			// the hint and 3 the icon.
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.example.kostas.iqtaxi.R.styleable.LocationSearchView);
			try {
				// Image resource
				int imageViewResource = typedArray.getResourceId(3, 0);
				// A missing icon resource (0) hides the icon entirely rather than leaving an empty
				// slot.
				if (imageViewResource != 0) {
					locationSearchViewImageView.setImageResource(imageViewResource);
				} else {
					locationSearchViewImageView.setVisibility(GONE);
				}
				// Hint resource
				int hintResourceID = typedArray.getResourceId(2, 0);
				if (hintResourceID != 0) {
					locationSearchSearchEditText.setHint(hintResourceID);
				}
				// Whether adding to favorites is allowed
				allowAddFavorite = typedArray.getBoolean(0, true);
				// Drop down anchor
				int dropDownAnchor = typedArray.getResourceId(1, 0);
				// An anchor id of 0 keeps the text field's default drop-down anchor.
				if (dropDownAnchor != 0) {
					locationSearchSearchEditText.setDropDownAnchor(dropDownAnchor);
				}
			} catch (Exception e) {
				// Any attribute error is only logged, and init continues with the defaults still
				// in place.
				GeneralUtils.debug(e);
			} finally {
				// The TypedArray is recycled in finally so it is released even when reading fails.
				typedArray.recycle();
			}
		}
		// Search text field
		this.locationSearchSearchEditText = (AutoCompleteTextView) findViewById(R.id.locationSearchSearchEditText);
		this.locationSearchSearchEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(locationSearchViewListener != null){
					locationSearchViewListener.onTouch(LocationSearchView.this, view, motionEvent);
				}
				// Returning false lets the text field keep its normal focus and cursor handling.
				return false;
			}
		});

		this.locationSearchSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (locationSearchViewListener!=null) {
					locationSearchViewListener.beforeTextChanged(LocationSearchView.this, charSequence, i, i1, i2);
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// Only the first item-click handler: the debounce runnable and the geocoding callbacks
		// later replace it, since the field keeps one handler at a time.
		this.locationSearchSearchEditText.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Log.i("FINAsims","fin");
					// Position indexes final_addresses, which is filled only after a Foursquare
					// response. The first reverse-geocoded address of that venue is used. A row
					// whose reverse geocoding failed holds only the venue coordinates.
					lastAddress = final_addresses.get(position).get(0);
					locationSearchSearchEditText.setText(GeocodingUtils.formatAddress(lastAddress));
					// Notify the listener
					if (locationSearchViewListener != null) {
						locationSearchViewListener.onSearchResultSelected(LocationSearchView.this, lastAddress, final_addresses.get(position));
					}
					// Dropping the adapter closes the suggestions so that further typing does not
					// filter stale rows.
					locationSearchSearchEditText.setAdapter(null);
					locationSearchSearchEditText.setError(null);
				}
			}
		);


		// Favorites spinner
		this.locationSearchViewFavoriteSpinner = (Spinner) findViewById(R.id.locationSearchViewFavoriteSpinner);
		// Discard the touch events; the spinner is only opened programmatically
		this.locationSearchViewFavoriteSpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Consuming the touch keeps the spinner from opening by hand; the favorites option
				// opens it with performClick.
				return true;
			}
		});
		this.locationSearchViewFavoriteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (i == 0) {
					// Nothing, this is the header placeholder
				} else {
					// Notify the listener about the event
					if (!CallTaxiDialogFragment.FavoritesAdapter.EmptyFavorite.class.isAssignableFrom(adapterView.getAdapter().getItem(i).getClass())) {
						Favorite favorite = (Favorite) adapterView.getAdapter().getItem(i);
						if (locationSearchViewListener != null) {
							locationSearchSearchEditText.setError(null);
							// Resets the change counter before the listener, which may set new
							// text, so that update does not start a search by itself.
							actionTriggeredTimes=1;
							locationSearchViewListener.onFavoriteSelected(LocationSearchView.this, favorite);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// Initialize the options
		this.options = ArrayUtils.add(options, new Option(R.string.favorites, R.drawable.favorite_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favorites are fetched asynchronously with the user's token, and the spinner is
				// filled only in the callback.
				FavoritesHandler.sharedInstance().favorites(UserProfileHandler.token(getContext()), new BaseServiceHandler.OnResultsReadyListener<Favorite>() {
					@Override
					public void onResultsReady(Favorite[] results) {
						CallTaxiDialogFragment.FavoritesAdapter adapter = new CallTaxiDialogFragment.FavoritesAdapter(getContext(), results);
						// With favorites present, the dropdown is sized to the text field and
						// opened in code, because touches on the spinner are consumed.
						if (adapter.hasFavorites()) {
							locationSearchViewFavoriteSpinner.setAdapter(adapter);
							locationSearchViewFavoriteSpinner.setDropDownWidth(locationSearchSearchEditText.getWidth());
							locationSearchViewFavoriteSpinner.performClick();
						}
						else {
							// With no favorites, an alert is shown, and the listener is told only
							// once the alert runs its runnable.
							adapter.showNoFavoritesAlert(new Runnable() {
								@Override
								public void run() {
									if (locationSearchViewListener != null) {
										locationSearchViewListener.onNoFavoritesFound(LocationSearchView.this);
									}
								}
							});
						}
					}
				});
			}
		}));
		// Appended only when the attribute allowed it, so the positions of the later entries shift
		// by one.
		if (this.allowAddFavorite) {
			this.options = ArrayUtils.add(options, new Option(R.string.add_to_favorites, R.drawable.fav_location_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a chosen address there is nothing to save, so the click is ignored.
					if (lastAddress == null) {
						// No address selected
						return;
					}
					LatLng latLng = new LatLng(lastAddress.getLatitude(), lastAddress.getLongitude());
					Favorite favorite = new Favorite(latLng, Favorite.FavoriteType.GENERAL);
					Intent intent = new Intent("gr.iqtaxi.client.CREATE_FAVORITE_ACTION");
					intent.putExtra("favoriteKey", favorite);
					// sendBroadcastSync delivers the favorite to local receivers before this click
					// handler returns.
					LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(intent);
				}
			}));
		}
		this.options = ArrayUtils.add(options, new Option(R.string.foursquare, R.drawable.fsquare_enabled, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Switches the debounce runnable and the editor action to the point-of-interest
				// path until a venue is picked or the editor action clears it.
				foursquare_enabled = true;//set to pois
				try {
					Log.i("SERVER LAT",String.valueOf(serverLat));
					Log.i("SERVER LNG",String.valueOf(serverLng));
					// The current serverLat/serverLng are passed only as a fallback center;
					// foursquare_test may replace them.
					foursquare_test(locationSearchSearchEditText.getText().toString(), serverLat, serverLng);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}));

		//Button
		locationSearchViewMoreOptionsButton = (ImageView) findViewById(R.id.locationSearchViewMoreOptionsButton);
		this.options = ArrayUtils.add(options, new Option(R.string.clear_text, R.drawable.clear_text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setAddress(null, 1) clears lastAddress and changeOrder and shows the
				// placeholder, which the next line then empties.
				setAddress(null, 1);
				locationSearchSearchEditText.setText(null);
				locationSearchSearchEditText.setError(null);
			}
		}));
		// More options spinner
		this.locationSearchViewMoreOptionsSpinner = (Spinner) findViewById(R.id.locationSearchViewMoreOptionsSpinner);
		this.locationSearchViewMoreOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Example: with adding favorites disallowed, options holds favorites, points of
				// interest and clear text, so position 2 runs the points-of-interest entry.
				if (i > 0) {
					// Skip the header
					options[i - 1].getAction().onClick(view);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		this.locationSearchViewMoreOptionsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new adapter over the current options array is built on each button press.
				locationSearchViewMoreOptionsSpinner.setAdapter(new SpinnerAdapter<Option>(getContext(), options) {
					@Override
					protected Spanned title(Context context) {
						return Html.fromHtml(context.getString(R.string.select));
					}

					@Override
					protected void modifyViewForItem(View view, Option entry, int position) {
						// The option is taken from getItem(position) rather than from the entry
						// argument.
						Option option = getItem(position);
						((TextView) view.findViewById(R.id.optionsCellTextView)).setText(option.titleID);
						((ImageView) view.findViewById(R.id.optionsCellImageView)).setImageResource(option.imageID);
					}

					@Override
					protected View constructView(Context context, Option entry, int position) {
						return LayoutInflater.from(context).inflate(R.layout.options_cell, null);
					}
				});

				// Opens the options list in code after the adapter is set.
				locationSearchViewMoreOptionsSpinner.performClick();
			}
		});

		// One-element arrays let the anonymous classes below change these values. They hold the
		// time of the last edit and the text of the last picked address.
		final long[] last_text_edit = {0L};
		final Handler handler = new Handler();
		final String[] selectedAddress = {""};
		Runnable input_finish_checker = new Runnable() {
			public void run() {
				// Posted 2000 ms after an edit and accepted once 1500 ms have passed. Example: an
				// edit at t=10000 runs the check near 12000, which is past 11500.
				if (System.currentTimeMillis() > (last_text_edit[0] + 2000 - 500)) {
					// user finished writing so search and return results

					if(foursquare_enabled){//if in pressed in order to search for POIs
						// In point-of-interest mode only the click handler is swapped; the venue
						// request itself is started by the options entry.
						locationSearchSearchEditText.setOnItemClickListener(
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									// Row position indexes final_addresses, which stays null until
									// a venue response has arrived.
									lastAddress = final_addresses.get(position).get(0);
									Log.i("FINADD","fin");
									locationSearchSearchEditText.setText(GeocodingUtils.formatAddress(lastAddress));
									selectedAddress[0] = GeocodingUtils.formatAddress(lastAddress);
									// Notify the listener
									if (locationSearchViewListener != null) {
										locationSearchViewListener.onSearchResultSelected(LocationSearchView.this, lastAddress, final_addresses.get(position));
									}

									// Leaves point-of-interest mode after a venue is picked, so
									// later typing geocodes addresses again.
									foursquare_enabled=false;
									locationSearchSearchEditText.setAdapter(null);
									locationSearchSearchEditText.setError(null);
								}
							}
						);

					}

					else if(!locationSearchSearchEditText.getText().toString().equals(selectedAddress[0])){
						// Geocode the typed text
						GeocodingUtils geocodingUtils = GeocodingUtils.getInstance();
						geocodingUtils.searchByAddress(locationSearchSearchEditText.getText().toString(), new GeocodingUtils.OnGeocodingCompletedListener() {
							@Override
							public void onGeocodingCompleted(final List<Address> results) {
								if (results.size() > 0) {
								// Set the new address to the adapter
									MapContainerFragment.FilterableListAdapter adapter = MapContainerFragment.addressToList(getContext(), results);
									locationSearchSearchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
											// A single result is always used whatever row was
											// clicked.
											if (results.size()==1) {
												lastAddress = results.get(0);
											} else {
												lastAddress = results.get(position);
											}
											locationSearchSearchEditText.setText(GeocodingUtils.formatAddress(lastAddress));
											selectedAddress[0] = GeocodingUtils.formatAddress(lastAddress);
											// Notify the listener
											if (locationSearchViewListener != null) {
												locationSearchViewListener.onSearchResultSelected(LocationSearchView.this, lastAddress, results);
											}

											locationSearchSearchEditText.setAdapter(null);
											locationSearchSearchEditText.setError(null);
										}
									});
									locationSearchSearchEditText.setAdapter(adapter);
									try {
										// showDropDown can throw BadTokenException when the view's
										// window is not usable; the error is logged and the
										// results stay on the adapter.
										locationSearchSearchEditText.showDropDown();
									} catch (WindowManager.BadTokenException e) {
										Log.e("LocationSearchView", "onGeocodingCompleted: showDropDown ",e);
									}
								} else {
									// No matches: suggestions are cleared, the listener is told,
									// and the field shows the invalid-address error.
									locationSearchSearchEditText.setAdapter(null);
									locationSearchViewListener.onInvalidAddress(LocationSearchView.this,lastAddress);

									String hint = context.getString(R.string.invalid_address);
									locationSearchSearchEditText.setError(hint);
								}
							}
						});
					}
				}
			}
		};

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts every change, including changes made in code. Example: trimmed text
				// "Main" (4 characters) passes the length test and "Mai" does not.
				actionTriggeredTimes++;
				if(!actionTriggered && actionTriggeredTimes > 2 && filterNotEmpty() && filterLongEnough()) {
					// restart the delayed search while the user keeps typing
					handler.removeCallbacks(input_finish_checker);
					last_text_edit[0] = System.currentTimeMillis();
					handler.postDelayed(input_finish_checker, 2000);
				}
				Log.i("test1","test1");
			}

			private boolean filterLongEnough() {
				return locationSearchSearchEditText.getText().toString().trim().length() > 3;
			}

			private boolean filterNotEmpty() {
				return locationSearchSearchEditText.getText().toString().trim() != null;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After each edit the search center follows the pickup view's address whenever one
				// is set.
				if(pick_up!=null && pick_up.getAddress()!=null){
					System.out.println("PICK");
					System.out.println(pick_up.getAddress());
					serverLat = pick_up.getAddress().getLatitude();
					serverLng = pick_up.getAddress().getLongitude();
				}

			}
		};
		this.locationSearchSearchEditText.addTextChangedListener(watcher);

		// Keyboard actions are handled only when MapWrapper.isGoogleMapsInstalled returns true.
		if (MapWrapper.isGoogleMapsInstalled(this.getContext())) {
			this.locationSearchSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {

					// Point-of-interest mode is cleared first, and a new center is chosen only
					// when pick_up is set: the pickup address, else a GPS fix or the server
					// default when the center is 0,0, else the current center.
					if (foursquare_enabled) {
						foursquare_enabled = false;
						actionTriggered = true;
						String text121 = v.getText().toString();
						LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
						double temp_lat = 0.0;
						double temp_lng = 0.0;
						temp_lat = serverLat;
						temp_lng = serverLng;
						if (pick_up != null ) {
							if (pick_up.getAddress() != null) {
								serverLat = pick_up.getAddress().getLatitude();
								serverLng = pick_up.getAddress().getLongitude();
							}

							else if (temp_lat == 0.0 && temp_lng == 0.0) {

								if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
									location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
									if (location != null) {
										serverLat = location.getLatitude();
										serverLng = location.getLongitude();
									}
								}
								else {
									// The defaults are stored as integers scaled by a million, so
									// 23727539 becomes 23.727539 degrees.
									serverLat = ServerSettingHandler.DefaultGeoY(getContext()).intValue() / 1e6f;
									serverLng = ServerSettingHandler.DefaultGeoX(getContext()).intValue() / 1e6f;
								}
							} else {
								serverLat = temp_lat;
								serverLng = temp_lng;
							}
						}
					}
					// Because the branch above has already cleared foursquare_enabled, this check
					// runs in the same call too, so Go geocodes the text in either mode.
					if(!foursquare_enabled){
						if (actionId == EditorInfo.IME_ACTION_GO) {
							// Blocks the debounce watcher only while this method runs, since the
							// flag is reset before returning.
							actionTriggered = true;
							String text = v.getText().toString();
							GeocodingUtils geocodingUtils = GeocodingUtils.getInstance();
							geocodingUtils.searchByAddress(text, new GeocodingUtils.OnGeocodingCompletedListener() {
								@Override
								public void onGeocodingCompleted(final List<Address> results) {
									if (results.size() > 0) {
										debug("results: " + results);
										MapContainerFragment.FilterableListAdapter adapter = MapContainerFragment.addressToList(getContext(), results);
										locationSearchSearchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
												// Here the row position indexes results directly,
												// with no single-result special case.
												lastAddress = results.get(position);
												locationSearchSearchEditText.setText(GeocodingUtils.formatAddress(lastAddress));
												if (locationSearchViewListener != null) {
													locationSearchViewListener.onSearchResultSelected(LocationSearchView.this, lastAddress, results);
												}

												locationSearchSearchEditText.setAdapter(null);
											}
										});
										locationSearchSearchEditText.setAdapter(adapter);
										locationSearchSearchEditText.showDropDown();
									} else {
										locationSearchSearchEditText.setAdapter(null);
									}
								}
							});
						}
					}

					actionTriggered = false;

					// Returning false leaves the keyboard's default action handling in place.
					return false;
				}
			});
		}
	}

	public Editable getText(){
		return this.locationSearchSearchEditText.getText();
	}

	/**
	 * Takes a message and arguments and discards them.
	 */
	private void debug(String message, Object... one) {
	}

	public void setError(CharSequence error){
		this.locationSearchSearchEditText.setError(error);
	}

	String title;

	//Foursquare
	public void foursquare_test(String place,double server_lat,double server_lng) throws UnsupportedEncodingException {
		LatLng latLng12 = MapContainerFragment.getInstance().getMapPosition();
		LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		if(latLng12!=null){
			server_lat = latLng12.latitude;
			server_lng = latLng12.longitude;
		}
		if (server_lat == 0.0 && server_lng == 0.0) {
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Runs only when the GPS provider is enabled, yet reads the network provider's
				// last fix; a null fix leaves the center unchanged.
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					this.serverLat = location.getLatitude();
					this.serverLng = location.getLongitude();
				}
			}
			else {
				this.serverLat = ServerSettingHandler.DefaultGeoY(getContext()).intValue() / 1e6f;
				this.serverLng = ServerSettingHandler.DefaultGeoX(getContext()).intValue() / 1e6f;
			}
		}
		else{
			this.serverLat = server_lat;
			this.serverLng = server_lng;
		}
		Address address1;
		boolean edw = false;
		final Geocoder coder = new Geocoder(getContext());
		try {
			// May throw an IOException
			List<Address> results = coder.getFromLocationName(locationSearchSearchEditText.getText().toString(), 1);
			// edw becomes true only when the text geocodes to at least one address, and that
			// address becomes the search center.
			if (results == null || results.size() == 0) {
			} else {
				edw = true;
				address1 = results.get(0);
				serverLat = address1.getLatitude();
				serverLng = address1.getLongitude();
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		if(edw) {
			// A new request queue is created for each search.
			RequestQueue queue = Volley.newRequestQueue(getContext());

			final String CLIENT_ID = getResources().getString(R.string.client_id);
			final String CLIENT_SECRET = getResources().getString(R.string.client_secret);
			// The query parameter is left empty, so the venue search returns places near the ll
			// center.
			String url = "https://api.foursquare.com/v2/venues/search?client_id=" + CLIENT_ID
					+ "&client_secret=" + CLIENT_SECRET
					+ "&v=20130815%20" +
					"&ll=" + serverLat + "," + serverLng + "&query=";
			// Log only the location, never the credentials
			Log.i("url is", "ll=" + serverLat + "," + serverLng);

			// Dismissed in both the success and error listeners; it is shown only after the
			// request has been queued.
			final ProgressDialog progressDialog = new ProgressDialog(getContext());

			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							temp = response;
							if (temp != null) {
								// parseFoursquare also rebuilds lats and lngs in the same order as
								// these labels, so row i, lats.get(i) and lngs.get(i) describe one
								// venue.
								venuesList = parseFoursquare(temp);

								ArrayAdapter myAdapter = new ArrayAdapter(getContext(), R.layout.search_address_list_item, venuesList);

								locationSearchSearchEditText.setAdapter(myAdapter);
								progressDialog.dismiss();

								locationSearchSearchEditText.showDropDown();
								// Rebuilt for every response: each venue is reverse-geocoded for
								// up to 10 addresses, in row order.
								final_addresses = new ArrayList<>();
								for (int j = 0; j < venuesList.size(); j++){
									Geocoder geocoder = new Geocoder(getContext());
									List<Address> p2 = null;
									try{
										p2 = geocoder.getFromLocation(((Double) lats.get(j)), ((Double) lngs.get(j)), 10);
									}
									catch (IOException e) {
										e.printStackTrace();
									}
									// A failed lookup still adds a coordinates-only address so the
									// indexes stay aligned with the rows.
									if (p2 == null || p2.isEmpty()) {
										Address fallback = new Address(Locale.getDefault());
										fallback.setLatitude((Double) lats.get(j));
										fallback.setLongitude((Double) lngs.get(j));
										p2 = new ArrayList<>();
										p2.add(fallback);
									}
									final_addresses.add(p2);
								}
								System.out.println("F ADDRESSES");
								System.out.println(final_addresses);

							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();


				}
			});

			queue.add(stringRequest);
			progressDialog.setMessage(getResources().getString(R.string.fetching_pois));
			progressDialog.show();
		}

	}

	/**
	 * Last device fix read by the center fallbacks.
	 */
	Location location = null;
	/**
	 * Labels from the latest venue response, used as the drop-down rows.
	 */
	ArrayList venuesList;
	final String latitude = "40.7463956";
	final String longtitude = "-73.9852992";
	String name_category;
	String temp;
	/**
	 * Parallel venue coordinate lists, replaced each time a response is parsed.
	 */
	ArrayList lats = new ArrayList<Double>(), lngs = new ArrayList<Double>();
	ArrayList finalResults;
	/**
	 * Search center shared by the options entry, the editor action and afterTextChanged; 0,0
	 * counts as unset.
	 */
	double serverLat;
	double serverLng;
	/**
	 * True only while the editor action runs, which keeps the debounce watcher from scheduling a
	 * search.
	 */
	public boolean actionTriggered = false;
	/**
	 * Compared against 2 by the text watcher; setAddress and a favorite pick reset it.
	 */
	public int actionTriggeredTimes = 0;
	/**
	 * Selects the point-of-interest path in the debounce runnable and the editor action.
	 */
	public boolean foursquare_enabled = false;
	ArrayAdapter myAdapter;
	/**
	 * One reverse-geocoded list per venue, indexed by drop-down row.
	 */
	ArrayList< List<Address>> final_addresses;
	String pickupAd = "";

	//Foursquare
	public ArrayList parseFoursquare(final String response) {

		ArrayList temp = new ArrayList();
		ArrayList tempVenues = new ArrayList();
		ArrayList tempDistance = new ArrayList();
		finalResults = new ArrayList();
		String text = response;
		JSONObject responseOne = null;
		try {
			lats = new ArrayList<Double>();
			lngs = new ArrayList<Double>();
			responseOne = new JSONObject(text);
			if (responseOne.has("response")) {
				if (responseOne.getJSONObject("response").has("venues")) {
					JSONArray venues = responseOne.getJSONObject("response").getJSONArray("venues");
					// Example: 15 venues give the first 10, labelled with newlines; 7 venues give
					// all 7, labelled with commas.
					if (venues.length() > 10) {
						for (int i = 0; i < 10; i++) {
							if (venues.getJSONObject(i).has("name")) {
								tempVenues.add(venues.getJSONObject(i).get("name"));
								JSONObject location = venues.getJSONObject(i).getJSONObject("location");
								tempDistance.add(String.valueOf(location.getInt("distance")));
								JSONArray categoriesList = venues.getJSONObject(i).getJSONArray("categories");
								for (int j = 0; j < categoriesList.length(); j++) {
									// Each pass overwrites the field, so the last category wins. A
									// venue with no categories keeps the previous venue's category
									// name.
									name_category = categoriesList.getJSONObject(j).getString("name");
								}

								Double temp_lat = (location.getDouble("lat"));
								Double temp_lng = (location.getDouble("lng"));
								lats.add(temp_lat);
								lngs.add(temp_lng);
								finalResults.add(tempVenues.get(i) + "\n" + tempDistance.get(i) + " m, " + name_category + "\n");
							}

						}
					} else {
						for (int i = 0; i < venues.length(); i++) {
							if (venues.getJSONObject(i).has("name")) {
								tempVenues.add(venues.getJSONObject(i).get("name"));
								JSONObject location = venues.getJSONObject(i).getJSONObject("location");
								tempDistance.add(String.valueOf(location.getInt("distance")));
								JSONArray categoriesList = venues.getJSONObject(i).getJSONArray("categories");
								for (int j = 0; j < categoriesList.length(); j++) {
									name_category = categoriesList.getJSONObject(j).getString("name");
								}

								Double temp_lat = (location.getDouble("lat"));
								Double temp_lng = (location.getDouble("lng"));
								lats.add(temp_lat);
								lngs.add(temp_lng);
								finalResults.add(tempVenues.get(i) + ", " + tempDistance.get(i) + " m, " + name_category);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The caller gets an empty list, but lats and lngs keep whatever was added before the
			// failure.
			return  new ArrayList();
		}
		return finalResults;
	}

	/**
	 * Constructor used when inflating from XML; the attributes go to init.
	 */
	public LocationSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("1a","1");
		init(context, attrs);
	}

	public LocationSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Log.i("2a","2");
		init(context, attrs);
	}

	/**
	 * A menu entry made of a title string resource, an icon drawable and the click action. The
	 * options spinner runs the action with the selected row's view.
	 */
	private class Option {

		private final int titleID;
		private final int imageID;
		private final View.OnClickListener action;

		public Option(int titleID, int imageID, View.OnClickListener action) {
			this.titleID = titleID;
			this.imageID = imageID;
			this.action = action;
		}

		public View.OnClickListener getAction() {
			return action;
		}
	}


}
