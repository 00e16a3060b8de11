/*
 * Small centred popup for one campaign that shows how many claims it has and its points cost,
 * filled from the campaign passed to newInstance. onCreateDialog gives it a borderless style and
 * the up-down animation, onCreateView fills the two texts, and onResume sizes the window to its
 * content.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import objects.Campaign;
import objects.UserRank;

public class CampaignInfoDialogFragment extends DialogFragment 
{

	private static final String CAMPAIGN_KEY = "campaign_key";
    private static final String USER_RANK_KEY = "user_rank_key";
    private UserRank mUserRank;
    private Campaign mCampaign;
    SharedPreferences shared_preferences;;
    

    public static CampaignInfoDialogFragment newInstance(Campaign campaign, UserRank userRank)
    {
    	CampaignInfoDialogFragment fragment = new CampaignInfoDialogFragment();
    	Bundle args = new Bundle();
    	args.putSerializable(CAMPAIGN_KEY, campaign);
        args.putSerializable(USER_RANK_KEY, userRank);
        fragment.setArguments(args);
        return fragment;
    }
	
    @Override 
    public void onStart() 
    {
        super.onStart();
    }
      
    @Override 
    public void onResume() 
    {
        super.onResume();
        // Applied on every resume, once the window exists, so the popup takes the size of its
        // content and sits in the middle of the screen.
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT , WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		mCampaign = (Campaign) getArguments().getSerializable(CAMPAIGN_KEY);
        mUserRank = (UserRank) getArguments().getSerializable(USER_RANK_KEY);

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        // A transparent window background lets only the layout's own drawing show, and a touch
        // outside the popup closes it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        Bundle bundle = this.getArguments();
		bundle.getString("participations");
		bundle.getString("taxi_call_id");

		//inflate 'empty' dialogFragment xml
        View view = inflater.inflate(R.layout.dialog_fragment_campaign_info, container, false);
        				

		TextView participations_text = (TextView) view.findViewById(R.id.participations);
		TextView asterisk_text = (TextView) view.findViewById(R.id.asterisk);
		
		// For example, a campaign with 2 claims and a cost of 40 puts "2" into the
		// participations_text placeholder and "40" into the campaign_cost_text placeholder. Each
		// number is formatted with Locale.US first.
		participations_text.setText(String.format(Locale.US, getResources().getString(R.string.participations_text), String.format(Locale.US, "%d", mCampaign.getClaims().length())));
		asterisk_text.setText(String.format(Locale.US, getResources().getString(R.string.campaign_cost_text), String.format(Locale.US, "%d", mCampaign.getPointsCost())));
        		
        
		
		return view;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	// The Dialog is built directly with the Dialog_No_Border style instead of the default, and
    	// the animation is set on its window before it is returned.
    	Dialog dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
    	//set animation we-want 
    	dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
    	return dialog;
    }
}
