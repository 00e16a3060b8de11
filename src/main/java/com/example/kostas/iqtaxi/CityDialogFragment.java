/*
 * Shows one city's contact page full-screen in a WebView. newInstance stores the City in the
 * arguments as a Serializable. onCreateView reads it back, titles the dialog with the city name
 * and loads its contact URL, and every link the user follows is loaded inside the same WebView.
 * The back-arrow image and the open and close animations are mirrored when the layout direction is
 * right-to-left.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import objects.City;

public class CityDialogFragment extends DialogFragment {

    /**
     * Bundle key shared by newInstance, which writes the City, and onCreateView, which reads it.
     */
    private static final String CITY_KEY = "city_key";

    private City mCity;

    /**
     * Use this instead of the constructor, because onCreateView expects the City in the arguments.
     * Arguments are kept when the system recreates the fragment.
     */
    public static CityDialogFragment newInstance(City city) {
        CityDialogFragment fragment = new CityDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(CITY_KEY, city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The City comes back from the arguments on every view creation, so it is never lost on
        // recreation.
        mCity = (City) getArguments().getSerializable(CITY_KEY);
        Log.i("IQTaxi", "contact url: " + mCity.getContact_url());

        View view = inflater.inflate(R.layout.dialog_fragment_city, container, false);

        TextView title_city = (TextView) view.findViewById(R.id.city_title);
        title_city.setText(mCity.getName());

        ImageView back_button = (ImageView) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });


        WebView city_webview = (WebView) view.findViewById(R.id.city_webview);
        city_webview.getSettings().setJavaScriptEnabled(true);
        city_webview.setClickable(true);
        city_webview.setFocusableInTouchMode(true);
        city_webview.setHorizontalScrollBarEnabled(false);
        // Clears the WebView cache, including disk files, before the contact page loads.
        city_webview.clearCache(true);
        String url;
        url = mCity.getContact_url();
        city_webview.setWebViewClient(new WebViewClient());
        // Software layer rendering for the WebView.
        city_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        city_webview.setWebChromeClient(new WebChromeClient());
        // This client replaces the one set just above. shouldOverrideUrlLoading loads each link in
        // this view and returns true, so navigation stays inside the dialog instead of opening
        // another app.
        city_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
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
        });
        city_webview.loadUrl(url);

        // Handle if dialog rtl!
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // setScaleX(-1) flips the back arrow horizontally so it points the right way in
            // right-to-left layouts.
            back_button.setScaleX(-1);
        }


        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here, before any content view is set, as Android requires for
        // window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // adding a nice animation
        // Handle if dialog RTL:
        if (getResources().getConfiguration().getLayoutDirection() ==  View.LAYOUT_DIRECTION_RTL) {
            // Right-to-left layouts get the mirrored slide animation, so the dialog enters from
            // the side that matches reading direction.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_right_left_animation;
        } else {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_left_right_animation;
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.i("IQTaxi", "dismissing");
    }

}
