/*
 * Builds a contact screen from server-provided public info: phone, website and email arrays each
 * fill a ListView through ContactUsAdapter, and each list's height is set to its entry count times
 * the row layout's declared height so that every entry is laid out at once. Below the lists, a
 * WebView renders localized HTML picked by the user's language. A touch listener on the WebView
 * stops its parent from intercepting its gestures. Calling and internet permissions are requested
 * before any of this is built.
 */
package com.example.kostas.iqtaxi;

import Adapters.ContactUsAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ContactUsFragment extends Fragment
{

    /**
     * Request code handed to requestPermissions so that a permission result can be matched to this
     * request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 237;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // The prompt is only started here; the lists below are built straight away without waiting
        // for the user's answer.
        requestAppPermissions();

        ListView phone_list = rootView.findViewById(R.id.contact_us_phone_list);

        // A null array skips the loop, leaves the list empty, and so leaves the phone ListView
        // without an adapter or resize.
        JSONArray temp_array = ServerSettingHandler.publicInfo_phones(getActivity(), 0);
        final ArrayList<String> phone_list_items = new ArrayList<>();
        if(temp_array!=null)
        {
            int items_num = temp_array.length();
            for (int i = 0; i < items_num; ++i)
            {
                try
                {
                    // toString turns each element into text, so numeric JSON values appear too; an
                    // element that throws is logged and skipped, so the list can be shorter than
                    // the array.
                    String temp = temp_array.get(i).toString();
                    phone_list_items.add(temp);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if(!phone_list_items.isEmpty())
        {
            Log.i("IQTaxi", "phones list: " + phone_list_items);

            // The last argument tells the adapter which of the three lists it serves (1 phones, 2
            // websites, 3 emails); how rows differ per value is decided inside ContactUsAdapter.
            ContactUsAdapter adapter = new ContactUsAdapter(getActivity(), R.layout.contact_us_row, phone_list_items, 1);
            phone_list.setAdapter(adapter);

            // A spare row is inflated only to read its declared height; passing the container as
            // parent with attachToRoot false is what gives the row LayoutParams to read.
            View contact_us_adapter = inflater.inflate(R.layout.contact_us_row, container, false);
            ViewGroup.LayoutParams params = contact_us_adapter.getLayoutParams();
            String height_string = String.valueOf(params.height);
            Log.i("row height", height_string);

            ViewGroup.LayoutParams lparams = phone_list.getLayoutParams();
            // Example: a 120 px row and 3 phones give a 360 px list. The product is only a real
            // size when the row layout declares a fixed height, since MATCH_PARENT and
            // WRAP_CONTENT are the negative constants -1 and -2.
            lparams.height = params.height * phone_list_items.size();
            phone_list.setLayoutParams(lparams);
            phone_list.requestLayout();
        }

        // Same fetch, fill and resize steps as the phone list, with adapter mode 2.
        ListView website_list = rootView.findViewById(R.id.contact_us_website_list);
        temp_array = ServerSettingHandler.publicInfo_websites(getActivity(), 0);
        final ArrayList<String> website_list_items = new ArrayList<>();
        if(temp_array!=null)
        {
            int items_num = temp_array.length();
            for (int i = 0; i < items_num; ++i)
            {
                try
                {
                    String temp = temp_array.get(i).toString();
                    website_list_items.add(temp);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if(!website_list_items.isEmpty())
        {
            Log.i("IQTaxi", "websites list: " + website_list_items);
            ContactUsAdapter adapter2 = new ContactUsAdapter(getActivity(), R.layout.contact_us_row, website_list_items, 2);
            website_list.setAdapter(adapter2);

            View contact_us_adapter = inflater.inflate(R.layout.contact_us_row, container, false);
            ViewGroup.LayoutParams params = contact_us_adapter.getLayoutParams();
            String height_string = String.valueOf(params.height);
            Log.i("row height", height_string);
            ViewGroup.LayoutParams lparams = website_list.getLayoutParams();
            lparams.height = params.height * website_list_items.size();
            website_list.setLayoutParams(lparams);
            website_list.requestLayout();
        }

        // Same steps again for emails, with adapter mode 3.
        ListView email_list = rootView.findViewById(R.id.contact_us_email_list);
        temp_array = ServerSettingHandler.publicInfo_emails(getActivity(), 0);
        final ArrayList<String> email_list_items = new ArrayList<>();
        if(temp_array!=null)
        {
            int items_num = temp_array.length();
            for (int i = 0; i < items_num; ++i)
            {
                try
                {
                    String temp = temp_array.get(i).toString();
                    email_list_items.add(temp);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if(!email_list_items.isEmpty())
        {
            Log.i("IQTaxi", "emails list: " + email_list_items);
            ContactUsAdapter adapter2 = new ContactUsAdapter(getActivity(), R.layout.contact_us_row, email_list_items, 3);
            email_list.setAdapter(adapter2);

            View contact_us_adapter = inflater.inflate(R.layout.contact_us_row, container, false);
            ViewGroup.LayoutParams params = contact_us_adapter.getLayoutParams();
            String height_string = String.valueOf(params.height);
            Log.i("row height", height_string);
            ViewGroup.LayoutParams lparams = email_list.getLayoutParams();
            lparams.height = params.height * email_list_items.size();
            email_list.setLayoutParams(lparams);
            email_list.requestLayout();
        }

        final WebView contact_us_webview = rootView.findViewById(R.id.contact_us_webview);

        // Lets scripts inside the server-supplied HTML run; clearCache(true) also drops cached
        // files on disk, so the page is rendered from the string each time.
        contact_us_webview.getSettings().setJavaScriptEnabled(true);
        contact_us_webview.setClickable(true);
        contact_us_webview.setFocusableInTouchMode(true);
        contact_us_webview.setHorizontalScrollBarEnabled(false);
        contact_us_webview.setVerticalScrollBarEnabled(true);
        contact_us_webview.clearCache(true);
        // Software layer type makes this view draw without hardware acceleration.
        contact_us_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The language value selects which localized HTML the settings handler returns below.
        String language = UserProfileHandler.user_language(getActivity());

        String html_string = ServerSettingHandler.localized_infoHTML(getActivity(), 0, language);
        Log.i("IQTaxi", "html_string: " + html_string);

        // The charset is given as the encoding argument and the HTML is passed as plain text.
        contact_us_webview.loadDataWithBaseURL(null, html_string, "text/html", "UTF-8", null);
        contact_us_webview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                //Let the parent scroll view intercept touches of the child view
                contact_us_webview.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Replaces the listener above
        contact_us_webview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                //Keep the parent scroll view from intercepting touches of the child view
                contact_us_webview.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the WebView still handle the touch itself (scrolling,
                // links); the listener only changes whether the parent may intercept it.
                return false;
            }
        });

        return rootView;
    }

    /**
     * From Android 6.0 (M) on, checks each permission in turn, and on the first denied one asks
     * for the whole array in one request and stops; on older versions the loop does nothing
     * because permissions are granted at install.
     */
    private void requestAppPermissions()
    {
        String[] PERMISSIONS_LIST3 = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.INTERNET
        };

        String[] PERMISSIONS_LIST = new String[0];
        // ArrayUtils.addAll concatenates the two arrays into a new one; with the empty second
        // array the result holds CALL_PHONE then INTERNET.
        String[] PERMISSIONS = (String[]) ArrayUtils.addAll(PERMISSIONS_LIST3, PERMISSIONS_LIST);


        for (int i = 0; i < PERMISSIONS.length; ++i)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // INTERNET is a normal permission granted at install, so in practice only
                // CALL_PHONE can be reported as denied here.
                if (ActivityCompat.checkSelfPermission(getContext(), PERMISSIONS[i]) == PackageManager.PERMISSION_DENIED)
                {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_PERMISSIONS_REQUEST_CODE);
                    //Asks permission again
                    break;
                } else
                {
                    ActivityCompat.checkSelfPermission(getContext(), PERMISSIONS[i]);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Passes the result to the base Fragment before reading the per-permission grant values.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; ++i)
        {
            int grant_result = grantResults[i];
        }

    }

}
