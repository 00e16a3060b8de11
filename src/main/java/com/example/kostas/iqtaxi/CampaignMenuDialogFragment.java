/*
 * Shows a full-screen menu of the actions one campaign enables. newInstance packs the Campaign and
 * UserRank into the fragment arguments, and onCreateView reads them back, inflates the list and
 * calls fill_menu_with_options, which builds the choices and wires the click handler. Each choice
 * carries a fixed id from 1 to 5. A click routes by that id to the fragment tagged
 * "campaign_dialog_fragment", treated as a CampaignDialogFragment, and then dismisses this menu. A
 * Volley queue is started with the view and stopped when the view is destroyed.
 */
package com.example.kostas.iqtaxi;

import Adapters.CampaignMenuAdapter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Locale;

import objects.Campaign;
import objects.CampaignMenuChoice;
import objects.UserRank;

public class CampaignMenuDialogFragment extends DialogFragment{

    /**
     * Argument keys shared by newInstance and onCreateView; both sides must use the same strings
     * or the lookups come back empty.
     */
    private static final String CAMPAIGN_KEY = "campaign_key";
    private static final String USER_RANK_KEY = "user_rank_key";

    private Campaign mCampaign;
    private UserRank mUserRank;

    SharedPreferences shared_preferences;

    CampaignMenuAdapter menu_adapter;
    ListView menu_list;

    RequestQueue queue_request;

    Button send_button;

    /**
     * Menu entries in display order; list positions index into it, so it must stay in step with
     * the adapter built from it.
     */
    ArrayList<CampaignMenuChoice> choices;

    /**
     * Empty public constructor so the system can recreate the fragment; state arrives through the
     * arguments set in newInstance instead.
     */
    public CampaignMenuDialogFragment() {
    }


    /**
     * Stores both objects in the argument bundle as Serializable so they survive the fragment
     * being recreated; create the fragment through this rather than the constructor.
     */
    public static CampaignMenuDialogFragment newInstance(Campaign campaign, UserRank user_rank) {
        CampaignMenuDialogFragment dialogFragment = new CampaignMenuDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(CAMPAIGN_KEY, campaign);
        bundle.putSerializable(USER_RANK_KEY, user_rank);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Guarded because the queue is only created in onCreateView; stopping it ends its
        // dispatching along with the view.
        if (queue_request != null) {
            queue_request.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Done on each resume, once the dialog window exists and has been shown, so the
        // full-screen size is applied over the window's default size.
        super.onResume();
        // Store access variable for window
        Window window = getDialog().getWindow();
        // Set the width and height for the layout parameters
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // set gravity center
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Rebuilt on every view creation, so a recreated view does not append duplicate entries to
        // an old list.
        choices = new ArrayList<>();

        mCampaign = (Campaign) getArguments().getSerializable(CAMPAIGN_KEY);
        mUserRank = (UserRank) getArguments().getSerializable(USER_RANK_KEY);

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Window tweaks happen here on the dialog made by onCreateDialog; the no-title feature
        // must be requested before the dialog's content is set, which DialogFragment does after
        // this method returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        queue_request = Volley.newRequestQueue(getActivity());
        queue_request.start();

        View view = inflater.inflate( R.layout.dialog_fragment_campaign_menu, container, false);

        menu_list = (ListView) view.findViewById(R.id.campaign_list);

        Button cancel_button = (Button) view.findViewById( R.id.campaign_menu_cancel );
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Must run after menu_list is found and choices is created, since it fills the one and
        // attaches an adapter to the other.
        fill_menu_with_options();
        return view;
    }

    /**
     * Appends one choice per enabled campaign flag in the fixed order apply, info, terms, share,
     * invite, so positions shift with the flags while ids do not. For example, with only info and
     * share enabled the list is [id 2, id 4], and tapping position 1 maps to id 4 and calls share.
     */
    public void fill_menu_with_options(){

        if( mCampaign.getParticipateEnabled() == true ){

            CampaignMenuChoice choice = new CampaignMenuChoice(1, getActivity().getString(R.string.Apply_text));
            choices.add(choice);

        }
        if( mCampaign.getInfoEnabled() == true ){

            CampaignMenuChoice choice = new CampaignMenuChoice(2, getActivity().getString(R.string.info_text));
            choices.add(choice);

        }
        if( mCampaign.getTermsEnabled() == true ){

            CampaignMenuChoice choice = new CampaignMenuChoice(3, getActivity().getString(R.string.terms_conditions_title));
            choices.add(choice);

        }
        if( mCampaign.getShareEnabled() == true ){

            CampaignMenuChoice choice = new CampaignMenuChoice(4, getActivity().getString(R.string.share_first));
            choices.add(choice);

        }
        if( mCampaign.getInviteEnabled() == true ){

            CampaignMenuChoice choice = new CampaignMenuChoice(5, getActivity().getString(R.string.invite_first));
            choices.add(choice);

        }

        menu_adapter = new CampaignMenuAdapter(getActivity(), R.layout.campaign_menu_row, choices);
        menu_list.setAdapter(menu_adapter);
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("IQTaxi", String.format(Locale.US, "Clicked menu with id: %d name: %s", choices.get(position).getMenu_id(), choices.get(position).getName()));

                // Dispatch uses the menu id rather than the position because disabled entries are
                // skipped when the list is built.
                if( choices.get(position).getMenu_id() == 1 ){

                    // The target is looked up by tag in the activity's fragment manager; if
                    // nothing is registered under that tag, the click is only logged and this menu
                    // stays open.
                    Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("campaign_dialog_fragment");

                    if( fragment != null ) {
                        ((CampaignDialogFragment)fragment).check_before_claim_campaign();
                        // Dismissed only after the call into the other fragment, so the menu
                        // closes once its action has been handed off.
                        getDialog().dismiss();
                    }else{
                        Log.i("IQTaxi", "map_frag is null");
                    }

                }else if( choices.get(position).getMenu_id() == 2 ){

                    Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("campaign_dialog_fragment");

                    if( fragment != null ){

                        ((CampaignDialogFragment)fragment).show_campaign_info();
                        getDialog().dismiss();

                    }else{

                        Log.i("IQTaxi", "map_frag is null");

                    }

                }else if( choices.get(position).getMenu_id() == 3 ){

                    Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("campaign_dialog_fragment");

                    if( fragment != null ){

                        ((CampaignDialogFragment)fragment).show_terms_action();
                        getDialog().dismiss();

                    }else{
                        Log.i("IQTaxi", "map_frag is null");
                    }

                }else if( choices.get(position).getMenu_id() == 4 ){

                    Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("campaign_dialog_fragment");

                    if( fragment != null ){

                        ((CampaignDialogFragment)fragment).share();
                        getDialog().dismiss();

                    }else{
                        Log.i("IQTaxi", "map_frag is null");
                    }

                }else if( choices.get(position).getMenu_id() == 5 ){

                    Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("campaign_dialog_fragment");

                    if( fragment != null ){

                        ((CampaignDialogFragment)fragment).invite();
                        getDialog().dismiss();

                    }else{
                        Log.i("IQTaxi", "map_frag is null");
                    }

                }

            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog directly with the borderless style instead of taking the superclass
        // default, and attaches the dialog_up_down_animation style to its window attributes.
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }
}
