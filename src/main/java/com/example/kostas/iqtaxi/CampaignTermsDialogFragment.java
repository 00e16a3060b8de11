/*
 * Displays one campaign's name and its terms page inside a WebView dialog, loading the page from
 * the URL the campaign holds. newInstance stores the Campaign and UserRank in the arguments.
 * onCreateView reads them back, fills the header, wires the close button and starts the page load.
 * Once the page is loading, any link the user follows is handed to another app through an
 * ACTION_VIEW intent rather than opened in the dialog.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import objects.Campaign;
import objects.UserRank;

public class CampaignTermsDialogFragment extends DialogFragment {

    private static final String CAMPAIGN_KEY = "campaign_key";
    private static final String USER_RANK_KEY = "user_rank_key";

    private Campaign mCampaign;
    private UserRank mUserRank;


    public CampaignTermsDialogFragment() {
    }


    /**
     * Both objects go into the argument bundle as Serializable, under the same keys that
     * onCreateView reads back.
     */
    public static CampaignTermsDialogFragment newInstance(Campaign campaign, UserRank user_rank) {
        CampaignTermsDialogFragment dialogFragment = new CampaignTermsDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(CAMPAIGN_KEY, campaign);
        bundle.putSerializable(USER_RANK_KEY, user_rank);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }

    @Override
    public void onResume() {
        // Only gravity is set here, so the window keeps whatever size its layout and style give
        // it, unlike the full-screen menu dialog.
        super.onResume();
        // Store access variable for window
        Window window = getDialog().getWindow();
        // set gravity center
        window.setGravity(Gravity.CENTER);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Window changes are made before the layout is inflated, while the no-title feature can
        // still be requested.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        mCampaign = (Campaign) getArguments().getSerializable(CAMPAIGN_KEY);
        mUserRank = (UserRank) getArguments().getSerializable(USER_RANK_KEY);

        // Both objects are dereferenced immediately, so newInstance must have been given a
        // non-null campaign and rank.
        Log.i("IQTaxi", "campaign terms: " + mCampaign.getCampaignTerms());
        Log.i("IQTaxi", "rank name: " + mUserRank.getRankName());

        View view = inflater.inflate( R.layout.dialog_fragment_campaign_terms, container, false);

        TextView campaign_name_text = (TextView) view.findViewById(R.id.campaign_name_text);
        campaign_name_text.setText(mCampaign.getCampaignName());

        Button close_button = (Button) view.findViewById( R.id.app_information_close );
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        WebView app_webview = (WebView) view.findViewById(R.id.app_info_web_view);
        WebSettings webSettings = app_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        app_webview.setClickable(true);
        app_webview.setFocusableInTouchMode(true);
        app_webview.setHorizontalScrollBarEnabled(false);
        // Passing true also clears cached files on disk, so the terms are fetched again rather
        // than served from an earlier visit.
        app_webview.clearCache(true);

        String urlString = mCampaign.getCampaignTerms();
        // This plain client is replaced by the one set after loadUrl; that later client is the one
        // that handles link clicks.
        app_webview.setWebViewClient(new WebViewClient());
        app_webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        app_webview.loadUrl(urlString);
        app_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself, so every followed
                // link opens in whichever app handles ACTION_VIEW for it and the dialog keeps
                // showing the terms.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("IQTaxi", "started loading");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("IQTaxi", "finished loading");
            }


        }); // handle all links
        return view;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Takes the superclass's default dialog, removes its title and attaches the fade animation
        // style to its window attributes.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;

        return dialog;
    }
}
