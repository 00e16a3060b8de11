/*
 * Shows one campaign in a full-screen dialog: a WebView loads the campaign's URL, and the fragment
 * offers claiming, sharing and inviting through alert dialogs that onCreateView builds once. The
 * campaign, the rank and a caller code arrive as arguments from newInstance, and onCreateView
 * copies them into fields that the later handlers read. share() and invite() fill one shared
 * picker with apps that accept a send intent, and the picker's item clicks branch on
 * invite_or_share. check_before_claim_campaign compares the user's points with the campaign's
 * costs and claim count, then asks for the terms, claims at once, or shows a refusal alert.
 * claim_campaign sends a Volley GET and answers with a result dialog, and a dismiss with caller
 * code 2 makes the campaigns list reload.
 */
package com.example.kostas.iqtaxi;

import Adapters.ShareAdapter;

import PelteVex.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;
import definitions.VisitedCampaign;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import misc.MiscUtils;

import objects.Campaign;
import objects.UserRank;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDialogFragment extends DialogFragment
{
	private static final String CAMPAIGN_KEY = "campaign_key";
    private static final String USER_RANK_KEY = "user_rank_key";
    /**
     * Caller code copied from the arguments in onCreateView. The values 1 and 2 pick the opening
     * animation, and 2 also makes onDismiss refresh the campaigns list.
     */
    private Integer who_called;
    private Campaign mCampaign;
    private UserRank mUserRank;
    AlertDialog confirm_terms_alert;
    AlertDialog terms_alert;
    /**
     * Picker mode: 0 until share() or invite() runs, 1 after invite() and 2 after share(). Only
     * the picker's item click listener reads it.
     */
    int invite_or_share;
    String msg_to_post, link_to_post; // either for invite or for share

    /**
     * These are static, so each onCreateView replaces them with views for the newest instance, and
     * share() and invite() show whatever was built last.
     */
    public static AlertDialog ShareAlert;
    public static ListView ShareListView;
    public static View ShareView;
    /**
     * Backing list for the picker. The item click handler indexes it by position, so it must be
     * the same list the current adapter was built with.
     */
    ArrayList<ResolveInfo> share_apps;
    ShareAdapter share_adapter;

    /**
     * Storing the values as arguments lets them survive the system recreating the fragment.
     * who_called is stored under its literal key, and onCreateView and onCreateDialog both read it
     * back by that key.
     */
    public static CampaignDialogFragment newInstance(Campaign campaign, UserRank userRank, int who_called)
    {
    	CampaignDialogFragment fragment = new CampaignDialogFragment();
    	Bundle args = new Bundle();
    	args.putSerializable(CAMPAIGN_KEY, campaign);
        args.putSerializable(USER_RANK_KEY, userRank);
        args.putInt("who_called", who_called);
        fragment.setArguments(args);
        return fragment;
    }
	
    @Override 
    public void onStart() 
    {
        super.onStart();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Reset here so that a picker click before share() or invite() matches neither branch and
		// does nothing.
		invite_or_share = 0;
		
        mCampaign = (Campaign) getArguments().getSerializable(CAMPAIGN_KEY);
        mUserRank = (UserRank) getArguments().getSerializable(USER_RANK_KEY);
        who_called = getArguments().getInt("who_called", 0);

		Log.i("IQTaxi", "campaign url: " + mCampaign.getCampaignURL());
		Log.i("IQTaxi", "rank name: " + mUserRank.getRankName());

		share_apps = new ArrayList<ResolveInfo>();
        //inflate 'empty' dialogFragment xml
        View view = inflater.inflate(R.layout.dialog_fragment_campaign, container, false);

        //set title
        TextView title = ((TextView) view.findViewById(R.id.campaign_title));
        title.setText(mCampaign.getCampaignName());

        //back button, dismiss dialogFragment
        final ImageView back = ((ImageView) view.findViewById(R.id.bar_back));
        back.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// Dismissing the dialog goes through onDismiss, so a caller code of 2 still
            	// refreshes the list.
            	getDialog().dismiss();
            }
        });

        ImageView menu = ((ImageView) view.findViewById(R.id.menu_button));
        menu.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				CampaignMenuDialogFragment progressDialogFragment = CampaignMenuDialogFragment
	            		.newInstance(mCampaign, mUserRank);
	            progressDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
	            progressDialogFragment.show(getFragmentManager(), "campaign_menu_dialog");
			}        	
        });
        
        
        
        WebView campaign_webview = (WebView) view.findViewById(R.id.campaign_webview);
        WebSettings webSettings = campaign_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        campaign_webview.setClickable(true);
        campaign_webview.setFocusableInTouchMode(true);
        campaign_webview.setHorizontalScrollBarEnabled(false);
		// Passing true also clears the cached files on disk, so the campaign page is fetched
		// again.
		campaign_webview.clearCache(true);
		
		final String campaign_url = mCampaign.getCampaignURL();
		campaign_webview.setWebViewClient(new WebViewClient());
		campaign_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		campaign_webview.loadUrl(campaign_url);
		
		// Replaces the plain client set above. Any link the page tries to open goes to an outside
		// app through ACTION_VIEW, and returning true keeps the WebView on the campaign page.
		campaign_webview.setWebViewClient(new WebViewClient()
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        Intent webviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        startActivity(webviewIntent);
		        return true;
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) 
		    {
		        super.onPageStarted(view, url, favicon);
		        Log.i("IQTaxi", "started loading");	        
		    }
		    
		    @Override 
		    public void onPageFinished(WebView view, String url) 
		    {
		    	super.onPageFinished(view, url); 
		    	Log.i("IQTaxi", "finished loading");
		    }//onPageFinished 
		});
		
		
		// Confirmation for a first claim: agreeing calls claim_campaign and cancel only closes it.
		// Because it is not cancelable, neither the back key nor a touch outside closes it.
		final AlertDialog.Builder confirm_terms_builder = new AlertDialog.Builder(getActivity());
		View terms_view = inflater.inflate(R.layout.campaign_terms_alert, null);
		TextView terms_label = (TextView) terms_view.findViewById(R.id.terms_label);
		
		confirm_terms_alert = confirm_terms_builder.setView(terms_view)
			        .setTitle(getResources().getString(R.string.alert_campaign_terms))
			        .setMessage(getResources().getString(R.string.terms_conditions_msg))
			        .setPositiveButton(R.string.agree_text, new DialogInterface.OnClickListener() 
			        {
			        	@Override
			        	public void onClick(DialogInterface dialog, int id) 
			        	{
			        		Log.i("IQTaxi", "Clicked accept terms");
			        		claim_campaign();
			        	}
			        })
			        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() 
			        {
			        	@Override
			        	public void onClick(DialogInterface dialog, int id) 
			        	{  
			        	}
			        })
			 .setCancelable(false)
			 .create();
		
		// The label sits inside the terms dialog, so tapping it opens the full terms in another
		// dialog on top.
		terms_label.setOnClickListener(new View.OnClickListener()
		{
			@Override
		    public void onClick(View arg0) 
			{
		  		show_terms_action();
		  		Log.i("IQTaxi", "Clicked terms_label");
		    }
		});
		
		// Refusal alert that check_before_claim_campaign shows when any check fails. Its positive
		// button opens the full terms.
		AlertDialog.Builder terms_alert_builder = new AlertDialog.Builder(getActivity());
		terms_alert = terms_alert_builder
			        .setTitle(getResources().getString(R.string.sorry_text))
			        .setMessage(getResources().getString(R.string.terms_alert_msg))
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton(getResources().getString(R.string.Show_text), new DialogInterface.OnClickListener() 
			        {
			        	@Override
			        	public void onClick(DialogInterface dialog, int id) 
			        	{
			        		
			        		show_terms_action();
			        	}
			        })
			         .setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() 
			        {
			        	@Override
			        	public void onClick(DialogInterface dialog, int id) 
			        	{  

			        	}
			        })
			 
			        .setCancelable(false).create();
        
		ShareView = inflater.inflate(R.layout.share_alert, null);
		ShareListView = (ListView)ShareView.findViewById(R.id.ShareListView);
		ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, final View view, int position,
					long arg3) 
			{
				final ResolveInfo resolve_info = share_apps.get(position);
				// Invite mode: an app whose label contains "facebook" or "messenger" gets the text
				// only when fbInviteEnabled is false, and in any other case the tap does nothing.
				// Every other app always gets the text.
				if (invite_or_share == 1) // invite
	            {
	            	if (resolve_info.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains("facebook") ||
	            			resolve_info.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains("messenger"))
	            	{
	            		if (!ServerSettingHandler.fbInviteEnabled(getActivity()))
	            		{
	            			String package_name = resolve_info.activityInfo.packageName;
		
			            	// The intent names the exact activity that queryIntentActivities
			            	// returned, so it opens that app directly with no chooser.
			            	Intent intent = new Intent();
			                intent.setComponent(new ComponentName(package_name, resolve_info.activityInfo.name));
			                intent.setAction(Intent.ACTION_SEND);
			                intent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
			                intent.setType("text/plain");
			                startActivity(intent);
	            		}
	            	}
	            	else
	            	{
	            		String package_name = resolve_info.activityInfo.packageName;
		
		            	Intent intent = new Intent();
		                intent.setComponent(new ComponentName(package_name, resolve_info.activityInfo.name));
		                intent.setAction(Intent.ACTION_SEND);
		                intent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
		                intent.setType("text/plain");
		                startActivity(intent);
	            	}
	            	
	            }
	            else if (invite_or_share == 2) // share
	            {
	            	// Share mode: an app labelled "facebook" starts no intent and only logs the
	            	// text and link. Every other app receives msg_to_post as plain text.
	            	if (resolve_info.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains("facebook"))
	            	{
	            		Log.i("IQTaxi","msg_to_post: " + msg_to_post);
						Log.i("IQTaxi","link_to_post: " + link_to_post);
	            	}
	            	else
	            	{
	            		String package_name = resolve_info.activityInfo.packageName;
		
		            	Intent intent = new Intent();
		                intent.setComponent(new ComponentName(package_name, resolve_info.activityInfo.name));
		                intent.setAction(Intent.ACTION_SEND);
		                intent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
		                intent.setType("text/plain");
		                startActivity(intent);
	            	}
					
				}
			}
		});
		// Built once per view. share() and invite() only swap its adapter and title before showing
		// it.
		ShareAlert = new AlertDialog.Builder(getActivity())
		.setView(ShareView)
		.setTitle(getResources().getString(R.string.share_first))
		.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() 
        {
        	@Override
        	public void onClick(DialogInterface dialog, int id) 
        	{
        	}
        }).setCancelable(false).create();

		// The value 1 is View.LAYOUT_DIRECTION_RTL, so the back arrow is mirrored for
		// right-to-left layouts.
		int layout_dir = getResources().getConfiguration().getLayoutDirection();
		if (layout_dir == 1)
			back.setScaleX(-1);
		
		// The campaign is recorded as visited as soon as the view is built, whether or not the
		// page loads.
		mark_as_visited();
		
        return view;
	}
	
	public void mark_as_visited()
	{
		// A campaign ID of 7 gives "campaign_7", and Locale.US keeps the digits in ASCII on any
		// device. An empty stored value counts as not visited, so the key is saved only on the
		// first visit.
		String campaign_key = String.format(Locale.US, "campaign_%d", mCampaign.getCampaignID());
		if (VisitedCampaign.visited_campaign(getActivity(), campaign_key).equals(""))
		{
			Log.i("IQTaxi", "not visited " + campaign_key);
			VisitedCampaign.save_visited_campaign(getActivity(), campaign_key);
		}
		else
		{
			Log.i("IQTaxi", "visited " + campaign_key);
		}
	}
	
	public void show_terms_action()
	{
		CampaignTermsDialogFragment progressDialogFragment = CampaignTermsDialogFragment
        		.newInstance(mCampaign, mUserRank);
        progressDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.app_info_dialog);
        progressDialogFragment.show(getFragmentManager(), "campaign_terms_dialog_fragment");
	}
	
	public void show_campaign_info()
	{
		CampaignInfoDialogFragment progressDialogFragment = CampaignInfoDialogFragment
        		.newInstance(mCampaign, mUserRank);
        progressDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        progressDialogFragment.show(getFragmentManager(), "campaign_info_dialog_fragment");
	}
	
	/**
	 * Rebuilds the app list on each call, so the picker reflects the apps installed now. It needs
	 * onCreateView to have run first, because it uses ShareListView and ShareAlert.
	 */
	public void share()
	{
		invite_or_share = 2;
		msg_to_post = mCampaign.getShareText();
		link_to_post = mCampaign.getShareLink();
		
		share_apps = new ArrayList<ResolveInfo>();

		Intent intent = new Intent();
		{
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/*");
		}
		List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		share_apps = new ArrayList<ResolveInfo>(infos);
		share_adapter = new ShareAdapter(getActivity(), R.layout.share_row, share_apps);
        ShareListView.setAdapter(share_adapter);
		ShareAlert.setTitle(getString(R.string.share_first));

		ShareAlert.show();
	}
	
	public void invite()
	{
		invite_or_share = 1;
		link_to_post = getActivity().getString(R.string.link_for_invite);
		msg_to_post = getActivity().getString(R.string.msg_for_invite);
		// msg_for_invite is used as a format string, and its placeholder is filled with the user's
		// promo code.
		msg_to_post = String.format(Locale.US, msg_to_post, UserProfileHandler.promoCode(getActivity()));

		share_apps = new ArrayList<ResolveInfo>();

		
		Intent intent = new Intent();
		{
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/*");
		}
		List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		share_apps = new ArrayList<ResolveInfo>(infos);
		share_adapter = new ShareAdapter(getActivity(), R.layout.share_row, share_apps);
        ShareListView.setAdapter(share_adapter);
		ShareAlert.setTitle(getString(R.string.invite_first));

		ShareAlert.show();
	}
	
	public void check_before_claim_campaign()
	{
		Boolean valid_user_points = true; // user has enough points
		Boolean valid_user_participations = true; // user has available participations
		Boolean valid_user_points_to_activate = true; // user has >= points to activate campaign
		
		// Worked example: with points_for_cash 50, cost 40 and activation threshold 60, the points
		// check passes but the activation check fails, so terms_alert appears. With a maximum of 3
		// claims, 2 existing claims pass the participations check and 3 fail it.
		valid_user_points = mUserRank.getPoints_for_cash() >= mCampaign.getPointsCost() ? true:false;
		valid_user_participations = mCampaign.getMultiClaimMaxCount() > mCampaign.getClaims().length() ? true:false;		
		valid_user_points_to_activate = mUserRank.getPoints_for_cash() >= mCampaign.getPointsToActivate() ? true:false;

		if ((valid_user_points && valid_user_participations && valid_user_points_to_activate))
		{
			// Once the campaign has at least one claim, the terms dialog is skipped and the claim
			// is sent directly. A first claim must go through confirm_terms_alert.
			if (mCampaign.getClaims().length() > 0)
			{
				Log.i("IQTaxi", "Don't show terms and call claim");
				claim_campaign();
			}
			else
			{
				Log.i("IQTaxi", "Show terms and call claim");
				confirm_terms_alert.show();
			}
		}
		else
		{
			if (!valid_user_points)
				Log.i("IQTaxi", "not valid_user_points");
			if (!valid_user_participations)
				Log.i("IQTaxi", "not valid_user_participations");
			if (!valid_user_points_to_activate)
				Log.i("IQTaxi", "not valid_user_points_to_activate");
			
			if (!(valid_user_points && valid_user_participations && valid_user_points_to_activate))
			{
				Log.i("IQTaxi", "not valid all");
				terms_alert.show();
			}
		}


	}
	
	public void claim_campaign()
	{
		// When Service reports the new API, no request is sent and only a log line is written.
		if(Service.isNewAPIAvailable(getActivity()))
    	{
    		// TODO: support new API
			Log.d("No support !!!", "Campaings is not supported with new API");
    	}
    	else
    	{
    	
			// A new request queue is created for each claim.
			RequestQueue queue = Volley.newRequestQueue(getActivity());
			// The URL is the server base URL plus "Campains.aspx?tp=claim&token=...&campaignID=7".
			// The token is URI-encoded, and the campaign ID is appended as a number.
			String campaign_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), "Campains.aspx");
            campaign_url += "?tp=claim&token=" + Uri.encode(UserProfileHandler.token(getActivity()));
            campaign_url += "&campaignID=" + mCampaign.getCampaignID();
    		Log.i("Campaigns", "Claim Campaign campaignID: " + mCampaign.getCampaignID());
    		    		
    		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, campaign_url, null,
    		        new Response.Listener<JSONObject>() {
    		            @Override
    		            public void onResponse(JSONObject resp) 
    		            {
    		            	Log.i("IQTaxi", "Response of Claim Campaign: "+resp);
    		            	// the campaign was closed before the answer came
    		            	if (!isAdded())
    		            		return;
    		            	
    		            	// 9999 is a fallback, so a missing or non-integer resultCode lands in
    		            	// the error branch. Only 0 counts as success.
    		            	int resultCode = 9999;
    		            	try 
    		            	{
    		            		resultCode = resp.getInt("resultCode");
    		            	}
    		            	catch (JSONException e) 
    		            	{
    		                    e.printStackTrace();
    		                }
    		            	
    		            	
    		            	if (resultCode != 0)
    		            	{
    		            		Log.i("IQTaxi", "ERROR");
    		            		MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
    		            	}
    		            	else
    		            	{
    		            		Log.i("IQTaxi", "SUCCESS");
    		            		
    		            		new AlertDialog.Builder(getActivity())
		                    	.setTitle(getResources().getString(R.string.THANKS))
		                    	.setMessage(getResources().getString(R.string.submitted_for_campaign_text))
		                    	.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
		                    	{
		                    	@Override
		                    	public void onClick(DialogInterface dialog, int id) 
		                    	{  	                    		        	                    		
		                    		// OK on the success dialog also closes the campaign dialog,
		                    		// which runs onDismiss.
		                    		getDialog().dismiss();
		                    	}
		                    	})

		                    	.setCancelable(false)
		                    	.create().show();
    		            		
    		            	}
    		            	
    		            }
    		        }, new Response.ErrorListener() {
    		            @Override
    		            public void onErrorResponse(VolleyError error) 
    		            {
    		            	Log.i("IQTaxi", "Error Response: "+error);
    		            	// The same guard as in the success listener: getResources and
    		            	// getActivity need the fragment to be attached.
    		            	if (!isAdded())
    		            		return;
 
    		            	MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
    					
    		            }
    		        });
    		
    		// A timeout of 0 with 0 retries sends the request once, so a failure goes straight to
    		// the error listener with no second attempt.
    		int socketTimeout = 0;
    		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
    		req.setRetryPolicy(policy);
    		        queue.add(req);
    	}
		
    }
    
    @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //will remove the title if set in xml

        // Read from the arguments here, because onCreateView, which sets who_called, runs later;
        // a dialog the system restores keeps its arguments.
        int who_called_for_create_dialog = getArguments().getInt("who_called", 0);
        //set animation we-want 
        if (who_called_for_create_dialog == 2)
        {
        	int layout_dir = getResources().getConfiguration().getLayoutDirection();
        	// A right-to-left layout picks the right-to-left slide, and every other layout picks
        	// the left-to-right slide.
        	if (layout_dir == 1)
        		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_right_left_animation;
        	else
        		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_left_right_animation;
        }
        else if (who_called_for_create_dialog == 1)
        {
        	dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        }
        return dialog;
    }
   
   @Override
   public void onDismiss(final DialogInterface dialog) 
   {     
	   super.onDismiss(dialog);
 
	   Log.i("IQTaxi", "dismissing");
	   
	   // who_called is set in onCreateView. When it is 2, a fragment tagged
	   // "campaigns_list_dialog_fragment" must be present in the fragment manager, because
	   // get_campaigns is called on the result of the lookup without a null check.
	   if (who_called == 2)
	   {
		   CampaignsListDialogFragment campaignsListDialogFragment = (CampaignsListDialogFragment) getFragmentManager()
				   .findFragmentByTag("campaigns_list_dialog_fragment");
		   campaignsListDialogFragment.get_campaigns();
	   }
   }
}
