/*
 * Builds the app's side drawer menu: it inflates the menu layout, wires each entry to a dialog, an
 * activity or a fragment that replaces the menu, and hides entries based on server settings and
 * the stored user profile. Entries that open a sub-screen go through createTransaction, which
 * swaps the fragment and then turns the drawer's static information and home tabs (held by
 * NavigationDrawerFragment) into a title bar and back button via toggleInfo. The card entries rely
 * on coordinates passed in through setLastLatLng and do nothing until that has been called.
 * change_language re-applies string resources to the text views, so it must only run after
 * onCreateView has assigned them.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Models.Payments.ClientPaymentInfoResult.ClientPaymentInfo;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.Payments.PaymentsWebView;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.List;

import misc.BaseServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SideMenuFragment extends Fragment
{
    private TextView favorites_text;
    private LinearLayout favorites_but;
    private LinearLayout side_bar_logout_button;

    RequestQueue queue_request;
    RequestQueue favorites_request;
    RequestQueue blocked_request;
    ProgressDialog loader;
    Boolean server_setting_favorites = true;

    /**
     * Left null unless the profile JSON carries the favourite-driver flag; a null value hides the
     * drivers entry exactly as false does.
     */
    Boolean allow_fav_drivers;
    Boolean allow_select_drivers;

    ArrayList<String> favorite_taxis;
    ArrayList<String> favorites_alias;
    ArrayList<String> blocked_taxis;
    ArrayList<String> blocked_alias;
    ArrayList<String> full_drivers;
    ArrayList<String> full_drivers_blocked;
    ArrayList<Integer> driver_ids;
    ArrayList<Integer> driver_ids_blocked;

    private OnShowingInfoListener onShowingInfoListener;

    ImageView information_image;
    TextView information_text;
    ImageView home_image;
    TextView home_text;

    LinearLayout msg_call_but;
    TextView msg_call_text;

    LinearLayout phone_call_but;
    TextView telephone_call_text;

    LinearLayout cities_but;
    TextView cities_text;

    LinearLayout calls_but;
    TextView calls_text;

    LinearLayout appointments_but;
    TextView appointments_text;

    LinearLayout contact_us_but;
    TextView contact_us_text;

    LinearLayout share_but;
    TextView side_bar_share_text;
    ImageView side_bar_share_image;

    LinearLayout how_it_works_but;
    TextView how_it_works_text;

    LinearLayout campaigns_but;
    TextView campaigns_text;

    LinearLayout drivers_but;
    TextView drivers_text;

    //Card buttons
    LinearLayout side_bar_pair_and_pay;
    LinearLayout side_bar_card;

    /**
     * Both stay null until setLastLatLng is called; the card and pair-and-pay taps check them and
     * do nothing while either is null.
     */
    Integer last_Lat = null;
    Integer last_Lng = null;

    /**
     * Notified by toggleInfo with the same flag that sets the information tab's visibility, so a
     * listener can follow whether a sub-screen is showing.
     */
    public interface OnShowingInfoListener
    {
        void onShowingInfo(boolean show);
    }
    public void setOnShowingInfoListener(OnShowingInfoListener onShowingInfoListener)
    {
        this.onShowingInfoListener = onShowingInfoListener;
    }
    /**
     * The values are stored as given and later passed unchanged to Service.checkPaymentInfo, so
     * whatever integer scaling the caller uses is the one the service receives.
     */
    public void setLastLatLng(int lat, int lng)
    {
        last_Lat = lat;
        last_Lng = lng;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Setup loader
        loader = new ProgressDialog(getActivity());
        // Non-cancelable, so the user cannot dismiss it with the back button while it is shown.
        loader.setCancelable(false);

        //Setup queue request
        queue_request = Volley.newRequestQueue(getActivity());
        // The queue is created per view creation and started at once so it is ready to dispatch
        // requests.
        queue_request.start();

        View rootView = inflater.inflate(R.layout.fragment_side_menu, container, false);

        //Get images
        information_image = (ImageView) NavigationDrawerFragment.side_bar_information_tab.findViewById(R.id.side_bar_information_image);
        information_text = (TextView) NavigationDrawerFragment.side_bar_information_tab.findViewById(R.id.side_bar_information_text);
        home_image = (ImageView) NavigationDrawerFragment.side_bar_home.findViewById(R.id.side_bar_home_image);
        home_text = (TextView) NavigationDrawerFragment.side_bar_home.findViewById(R.id.side_bar_home_text);

        // SMS call
        msg_call_but = (LinearLayout) rootView.findViewById(R.id.side_bar_msg_call);
        msg_call_text = (TextView) rootView.findViewById(R.id.msg_call_text);
        msg_call_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ServerSettingHandler.sms_call_enabled(getActivity())) {
                    // The dialog receives who_called through its arguments Bundle; the value is
                    // read by MsgCallDialogFragment.
                    Bundle bundle = new Bundle();
                    bundle.putInt("who_called", 2);
                    MsgCallDialogFragment dialogFragment = new MsgCallDialogFragment();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    dialogFragment.show(getFragmentManager(), "msg_call_dialog_fragment");
                } else {
                    // When SMS calling is disabled by server setting, a non-cancelable alert is
                    // shown whose OK button only closes it.
                    new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.alert)).setMessage(getString(R.string.temporary_not_available)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCancelable(false).create().show();
                }
            }
        });
        // The SMS entry is hidden where the phone call entry below is shown.
        if (GeneralUtils.isTaxiWay(getActivity()))
            msg_call_but.setVisibility(View.GONE);

        phone_call_but = (LinearLayout)rootView.findViewById(R.id.side_bar_phone_call);
        telephone_call_text = (TextView)rootView.findViewById(R.id.telephone_call_text);
        phone_call_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                GeneralUtils.askToCallBase(getActivity());
            }
        });
        // Opposite test to the SMS entry above, so exactly one of the two call entries is visible.
        if(!GeneralUtils.isTaxiWay(getActivity()))
        {
            phone_call_but.setVisibility(View.GONE);
        }

        calls_but = (LinearLayout)rootView.findViewById(R.id.side_bar_calls);
        calls_text = (TextView)rootView.findViewById(R.id.calls_text);
        calls_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), CallsActivity.class);
                startActivity(intent);
            }
        });

        appointments_but = (LinearLayout)rootView.findViewById(R.id.side_bar_appointments);
        appointments_text = (TextView)rootView.findViewById(R.id.appointments_text);
        // The fragment instance is created once here and the same instance is handed to every tap
        // of this entry.
        appointments_but.setOnClickListener(createTransaction(new AppointmentsFragment(),R.drawable.side_bar_appointments,R.string.side_bar_appointments));

        favorites_but = (LinearLayout) rootView.findViewById(R.id.side_bar_favorites);
        favorites_text = (TextView) rootView.findViewById(R.id.favorites_text);
        favorites_but.setOnClickListener(createTransaction(new FavoritesFragment(),R.drawable.favorites_black,R.string.favorites));

        // Contact Us
        contact_us_but = (LinearLayout)rootView.findViewById(R.id.side_bar_contact_us);
        contact_us_text = (TextView)rootView.findViewById(R.id.contact_us_text);
        contact_us_but.setOnClickListener(createTransaction(new ContactUsFragment(),R.drawable.side_bar_contact_us,R.string.side_bar_contact_us));

        side_bar_share_text = (TextView) rootView.findViewById(R.id.side_bar_share_text);
        side_bar_share_image = (ImageView) rootView.findViewById(R.id.side_bar_share_image);
        share_but = (LinearLayout)rootView.findViewById(R.id.side_bar_share);
        share_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With campaigns enabled the entry opens the invite dialog; otherwise it builds
                // its own share chooser below.
                if(ServerSettingHandler.campaignsEnabled(getActivity()))
                {
                    ShareInviteDialogFragment dialogFragment = new ShareInviteDialogFragment();
                    dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    dialogFragment.show(getFragmentManager(), "share_invite_dialog_fragment");
                }
                else
                {
                    // Share the link through every text sharer except Facebook
                    List<Intent> targetedShareIntents = new ArrayList<Intent>();
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Lists every installed activity that accepts a plain-text ACTION_SEND; each
                    // one gets its own targeted intent in the loop.
                    List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("text/plain");

                        String packageName = info.activityInfo.packageName;

                        // Packages whose name contains this substring are skipped, so they never
                        // appear in the chooser.
                        if(packageName.contains("facebook"))
                            continue;

                        Integer Campaign_ID = 0;

                        // Link, title and subject all come from server settings for campaign id 0
                        // in the default language.
                        targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, ServerSettingHandler.share_link(getActivity(), Campaign_ID, ServerSettingHandler.defaultLanguage(getActivity())));
                        targetedShare.putExtra(android.content.Intent.EXTRA_TITLE,ServerSettingHandler.share_title(getActivity(), Campaign_ID, ServerSettingHandler.defaultLanguage(getActivity())));
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, ServerSettingHandler.share_title(getActivity(), Campaign_ID, ServerSettingHandler.defaultLanguage(getActivity())));
                        // Binding each intent to one package is what makes the chooser list
                        // exactly the apps kept by the loop.
                        targetedShare.setPackage(packageName);

                        targetedShareIntents.add(targetedShare);

                    }
                    // The first targeted intent becomes the chooser's main target and the rest go
                    // in EXTRA_INITIAL_INTENTS; for example three kept apps give one main entry
                    // plus two extra ones.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.share_chooser_title));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    getActivity().startActivity(chooserIntent);
                }
            }
        });

        //If campaigns enabled change the share text and image
        if(ServerSettingHandler.campaignsEnabled(getActivity()))
        {
            side_bar_share_text.setText(getString(R.string.side_bar_share_invite));
            side_bar_share_image.setImageResource(R.drawable.side_bar_share_invite_white);
        }

        how_it_works_but = (LinearLayout)rootView.findViewById(R.id.side_bar_how_it_works);
        how_it_works_text = (TextView)rootView.findViewById(R.id.how_it_works_text);
        how_it_works_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PresentationDialogFragment dialogFragment = new PresentationDialogFragment();
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                dialogFragment.show(getFragmentManager(), "presentation_dialog_fragment");
            }
        });

        /*New Options Start*/
        drivers_but = (LinearLayout)rootView.findViewById(R.id.drivers);

        //Card buttons
        side_bar_card = (LinearLayout)rootView.findViewById(R.id.side_bar_card);
        side_bar_pair_and_pay = (LinearLayout)rootView.findViewById(R.id.side_bar_pair_and_pay);
        side_bar_card.setVisibility(View.GONE);
        side_bar_pair_and_pay.setVisibility(View.GONE);
        side_bar_card.setVisibility(View.GONE);
        // Of these calls the last one on each view wins: the card entry ends up visible and
        // pair-and-pay stays hidden.
        side_bar_card.setVisibility(View.VISIBLE);

        side_bar_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(last_Lat!=null && last_Lng!=null)
                {
                    // Block repeated taps for 5 seconds
                    side_bar_card.setEnabled(false);
                    // The delayed runnable posts the re-enable onto the view's own queue, so
                    // setEnabled runs on the UI thread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Code here will run in UI thread
                            side_bar_card.post(new Runnable() {
                                @Override
                                public void run() {
                                    side_bar_card.setEnabled(true);
                                }
                            });
                        }
                    };
                    // The Handler is created on the UI thread during a click, so the runnable
                    // fires on that thread's looper after 5000 ms.
                    new Handler().postDelayed(runnable,5000);
                    // The result is forwarded to onPayInfoResultReady, which either opens the
                    // payment web view or shows a Not Supported alert; the 5 second lock above is
                    // independent of when this answer arrives.
                    Service.checkPaymentInfo(getActivity(), -1, last_Lat, last_Lng, new BaseServiceHandler.OnResultReadyListener<ClientPaymentInfo>() {
                        @Override
                        public void onResultReady(ClientPaymentInfo result, int err1, int err2) {
                            onPayInfoResultReady(result,err1,err2);
                        }
                    });
                }
            }
        });
        side_bar_pair_and_pay.setVisibility(View.GONE);
        side_bar_pair_and_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(last_Lat!=null && last_Lng!=null)
                {
                    final EditText edittext = new EditText(getActivity());

                    // Number input keeps the keyboard to digits, but the text is still parsed
                    // defensively below.
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

                    new AlertDialog.Builder(getActivity())
                            .setMessage("Enter Pair & Pay code")
                            .setView(edittext)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String value = edittext.getText().toString();
                                    // Starts at -1 so any text that fails to parse (empty input,
                                    // or digits beyond int range) leaves it at -1 and the request
                                    // is skipped; for example "42" gives 42 and the check goes
                                    // ahead, while "" stays -1.
                                    int call_id = -1;
                                    try
                                    {
                                        call_id = Integer.parseInt(value);
                                    }
                                    catch (Exception c)
                                    {

                                    }
                                    if(call_id>-1)
                                    {
                                        // A final copy is needed because call_id is assigned more
                                        // than once and cannot be captured by the anonymous
                                        // listener.
                                        final int call_id_fin = call_id;
                                        Service.checkPaymentInfo(getActivity(), -1, last_Lat, last_Lng, new BaseServiceHandler.OnResultReadyListener<ClientPaymentInfo>() {
                                            @Override
                                            public void onResultReady(ClientPaymentInfo result, int err1, int err2) {
                                                // Pair and pay needs both a non-null result and the
                                                // server's support flag; otherwise the same Not
                                                // Supported alert as the card entry is shown.
                                                if(result!=null && result.isSupportsPairAndPay())
                                                {
                                                    // The payments URL is handed over through a static
                                                    // field, set before the dialog is created and shown.
                                                    PaymentsWebView.paymentsURL = result.getPaymentsURL();
                                                    PaymentsWebView paymentsWebView = new PaymentsWebView();
                                                    // The cost comes from the payment info and the call
                                                    // id from the typed code; the result listener only
                                                    // logs the amount and outcome.
                                                    paymentsWebView.setPerformPayment(true, result.getCost(), call_id_fin, new PaymentsWebView.PaymentListener() {
                                                        @Override
                                                        public void PaymentResult(PaymentsWebView webView, boolean result) {
                                                            Log.i("IQTaxi", "Payment Result : " + webView.getAmount() + "\t" + result);
                                                        }
                                                    });
                                                    paymentsWebView.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                                                    paymentsWebView.show(getFragmentManager(), "presentation_dialog_fragment");
                                                }
                                                else
                                                {
                                                    new AlertDialog.Builder(getActivity())
                                                            .setMessage("Not Supported").create().show();
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();


                }
            }
        });

        //Whether the user may call favorite drivers
        JSONObject user = UserProfileHandler.user_profile(getActivity());
        try
        {
            // The profile key depends on the API in use: camelCase for the new API, snake_case
            // otherwise. A missing key leaves allow_fav_drivers null, and a JSONException (for
            // example no info object) is printed and also leaves it null.
            if(Service.isNewAPIAvailable(getActivity()))
            {
                if (user.getJSONObject("info").has("allowCallsForFavorDrivers"))
                    allow_fav_drivers = user.getJSONObject("info").getBoolean("allowCallsForFavorDrivers");
            }
            else
            {
                if(user.getJSONObject("info").has("allow_calls_for_favor_drivers"))
                    allow_fav_drivers = user.getJSONObject("info").getBoolean("allow_calls_for_favor_drivers");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("DARK DARK");
        System.out.println(allow_fav_drivers);

        //SideMenu change drivers visibility according
        if(allow_fav_drivers!=null){

            if(!allow_fav_drivers)
            {
                drivers_but.setVisibility(View.GONE);
            } else {
                drivers_but.setVisibility(View.VISIBLE);
            }
        } else {
            drivers_but.setVisibility(View.GONE);
        }

        drivers_text = (TextView)rootView.findViewById(R.id.driver_txt);
        drivers_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), DriversActivity.class);
                startActivity(intent);
            }
        });

        //Cities_list
        cities_but = (LinearLayout) rootView.findViewById(R.id.side_bar_cities);
        cities_text = (TextView) rootView.findViewById(R.id.cities_text);
        cities_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("list_type", 1); // Cities list type
                CitiesListDialogFragment dialogFragment = new CitiesListDialogFragment();
                dialogFragment.setArguments(bundle);
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                dialogFragment.show(getFragmentManager(), "cities_dialog_fragment");
            }
        });

        //Cities Enabled?
        if(!ServerSettingHandler.citiesEnabled(getActivity()))
        {
            cities_but.setVisibility(View.GONE);
        }


        //Campains
        campaigns_but = (LinearLayout) rootView.findViewById(R.id.side_bar_campaigns);
        campaigns_text = (TextView) rootView.findViewById(R.id.campaigns_text);
        campaigns_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CampaignsListDialogFragment dialogFragment = new CampaignsListDialogFragment();
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                dialogFragment.show(getFragmentManager(), "campaigns_list_dialog_fragment");
            }
        });

        //Campaigns Enabled?
        if(!ServerSettingHandler.campaignsEnabled(getActivity()))
        {
            campaigns_but.setVisibility(View.GONE);
        }
        /*New Options End*/

        //Logout Button
        side_bar_logout_button = (LinearLayout) rootView.findViewById(R.id.side_bar_logout_button);
        // The confirmation uses a custom layout with its own Yes and No buttons instead of the
        // builder's buttons.
        side_bar_logout_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.custom_alert_standard, null);
                builder.setView(dialogView);
                TextView title_text = (TextView) dialogView.findViewById(R.id.title);
                title_text.setText(R.string.side_bar_logout);
                TextView msg_text = (TextView) dialogView.findViewById(R.id.msg);
                msg_text.setText(R.string.confirm_logout);
                final Button negative = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
                final Button positive = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
                positive.setText(R.string.yes);
                negative.setText(R.string.no);
                // The dialog is created before the button listeners are set so that both listeners
                // can capture it and dismiss it.
                final AlertDialog alert = builder.create();
                negative.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alert.dismiss();
                    }
                });
                positive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alert.dismiss();
                        // The dialog is dismissed first, then logout runs through the
                        // NavigationDrawerFragment instance.
                        NavigationDrawerFragment.getInstance().logout();
                    }
                });
                alert.show();
            }
        });

        return rootView;
    }


    /**
     * Both error codes are ignored; only a non-null result with a non-empty payments URL opens the
     * web view, and anything else shows a Not Supported alert.
     */
    private void onPayInfoResultReady(ClientPaymentInfo result, int err1, int err2)
    {
        if(result!=null && result.getPaymentsURL().length()>0) {
            // As in the pair-and-pay path, the URL is passed through the static field before the
            // dialog is created.
            PaymentsWebView.paymentsURL = result.getPaymentsURL();
            PaymentsWebView paymentsWebView = new PaymentsWebView();
            paymentsWebView.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
            paymentsWebView.show(getFragmentManager(), "presentation_dialog_fragment");
        }
        else
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Not Supported").create().show();
        }
    }

    /**Create transaction**/
    private View.OnClickListener createTransaction( final Fragment mFragment, final int mDraw, final int mString){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Animations are mirrored by layout direction: in right-to-left layouts the new
                // screen slides in from the left, otherwise from the right, and the pop animations
                // reverse whichever was used.
                if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_left)
                            .replace(R.id.side_bar_menu_container, mFragment)
                            .addToBackStack(null)
                            .commit();
                }else {
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                            .replace(R.id.side_bar_menu_container, mFragment)
                            .addToBackStack(null)
                            .commit();
                }

                // Shows the information tab and notifies the listener before its icon and text are
                // set to this entry's values.
                toggleInfo(true);
                information_image.setImageResource(mDraw);
                information_text.setText(mString);
                // The home tab is relabelled as a back arrow while the sub-screen is shown.
                home_image.setImageResource(R.drawable.side_bar_arrow);
                home_text.setText(getResources().getString(R.string.back));
            }
        };
    }

    /**
     * Sets the static information tab to VISIBLE for true and GONE for false, then tells the
     * listener, if one is set, the same flag.
     */
    public void toggleInfo(boolean btnTrue)
    {
        NavigationDrawerFragment.side_bar_information_tab.setVisibility(btnTrue?View.VISIBLE:View.GONE);

        if(null != onShowingInfoListener)
            onShowingInfoListener.onShowingInfo(btnTrue);
    }

    /**
     * Re-applies translated strings to the menu texts after a language change, using the view
     * fields assigned in onCreateView.
     */
    public void change_language()
    {
        home_text.setText(R.string.side_bar_home);
        msg_call_text.setText(R.string.call_via_sms);
        telephone_call_text.setText(R.string.call_via_telephone);

        // Cities text is refreshed only when the setting enables cities, matching the visibility
        // rule in onCreateView.
        if(ServerSettingHandler.citiesEnabled(getActivity()))
        {
            cities_text.setText(R.string.side_bar_cities);
        }
        calls_text.setText(R.string.side_bar_calls);
        appointments_text.setText(R.string.side_bar_appointments);
        contact_us_text.setText(R.string.side_bar_contact_us);
        how_it_works_text.setText(R.string.side_bar_how_it_works);
        // The share label follows the campaigns setting as in onCreateView: invite text when
        // campaigns are enabled, plain share text otherwise.
        if(ServerSettingHandler.campaignsEnabled(getActivity()))
        {
            campaigns_text.setText(R.string.side_bar_campaigns);
            side_bar_share_text.setText(getString(R.string.side_bar_share_invite));
        }
        else
        {
            side_bar_share_text.setText(getString(R.string.side_bar_share));
        }
    }
}
