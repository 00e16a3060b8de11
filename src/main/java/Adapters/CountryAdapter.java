/*
 * Shows Country entries in a list, each row with a flag and a name. The flag is a raw resource
 * looked up by the lowercased ISO2 code and loaded into the ImageView with PicassoTrustAll. When
 * type is 3 or 4, nine country names are replaced by language names from string resources; other
 * countries, and every country under any other type, show getName unchanged. Every getView call
 * inflates a new row instead of reusing convertView.
 */
package Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kostas.iqtaxi.PicassoTrustAll;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.Country;

public class CountryAdapter extends ArrayAdapter<Country> {
    private ArrayList<Country> countries;
    /**
     * Selects how names are labelled: 3 and 4 map known countries to language strings, and any
     * other value shows the plain name.
     */
    private int type;
    /**
     * type is an Integer unboxed into an int field, so a null type throws here.
     */
    public CountryAdapter(Context context, int resource, ArrayList<Country> countries,Integer type) {
        super(context, resource, countries);
        this.countries = countries;
        this.type = type;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is overwritten, so no stale state
        // carries over from a recycled row.
        convertView = inflater.inflate(R.layout.register_country_row, parent, false);
        Country current_country = countries.get(position);
        //Parse the data
        if (current_country != null) {
            TextView coutry_name = convertView.findViewById(R.id.register_country_name);
            ImageView country_flag = convertView.findViewById(R.id.register_country_img);
            try {
                // Resource names must be valid Java identifiers and "do" is a Java keyword, so
                // that code is looked up as "dom".
                String iso2 = current_country.getIso2().toLowerCase();
                if (iso2.equals("do")) iso2 = "dom";
                // getIdentifier returns 0 for a name with no raw resource; any exception from the
                // lookup or the image load, including a null ISO2, is caught and logged, and the
                // flag stays empty.
                int resID = getContext().getResources().
                        getIdentifier(iso2 , "raw", getContext().getPackageName());
                PicassoTrustAll.getInstance(this.getContext()).load(resID).into(country_flag);
            } catch (Exception e) {
                Log.i("E", "IMAGE ERROR: "+ e.getMessage());
            }
            //Set the field appropriate to the right language
            if (coutry_name != null) {
                String country_name = current_country.getName();

                // Cases 3 and 4 map names identically, matching on the lowercased name; e.g.
                // "United Kingdom" becomes "united kingdom" and shows R.string.english, while an
                // unlisted name such as "France" shows as given. A null name throws at toLowerCase
                // under these two types.
                switch (this.type) {
                    case 3:
                        switch (country_name.toLowerCase()) {
                            case "greece":
                                coutry_name.setText(getContext().getResources().getText(R.string.greek));
                                break;
                            case "united kingdom":
                                coutry_name.setText(getContext().getResources().getText(R.string.english));
                                break;
                            case "united states":
                                coutry_name.setText(getContext().getResources().getText(R.string.englishUS));
                                break;
                            case "turkey":
                                coutry_name.setText(getContext().getResources().getText(R.string.turkish));
                                break;
                            case "bulgaria":
                                coutry_name.setText(getContext().getResources().getText(R.string.bulgarian));
                                break;
                            case "saudi arabia":
                                coutry_name.setText(getContext().getResources().getText(R.string.arabian));
                                break;
                            case "germany":
                                coutry_name.setText(getContext().getResources().getText(R.string.german));
                                break;
                            case "romania":
                                coutry_name.setText(getContext().getResources().getText(R.string.romanian));
                                break;
                            case "spain":
                                coutry_name.setText(getContext().getResources().getText(R.string.spanish));
                                break;
                            default:
                                coutry_name.setText(country_name);
                        }
                        break;
                    case 4:
                        switch (country_name.toLowerCase()) {
                            case "greece":
                                coutry_name.setText(getContext().getResources().getText(R.string.greek));
                                break;
                            case "united kingdom":
                                coutry_name.setText(getContext().getResources().getText(R.string.english));
                                break;
                            case "united states":
                                coutry_name.setText(getContext().getResources().getText(R.string.englishUS));
                                break;
                            case "turkey":
                                coutry_name.setText(getContext().getResources().getText(R.string.turkish));
                                break;
                            case "bulgaria":
                                coutry_name.setText(getContext().getResources().getText(R.string.bulgarian));
                                break;
                            case "saudi arabia":
                                coutry_name.setText(getContext().getResources().getText(R.string.arabian));
                                break;
                            case "germany":
                                coutry_name.setText(getContext().getResources().getText(R.string.german));
                                break;
                            case "romania":
                                coutry_name.setText(getContext().getResources().getText(R.string.romanian));
                                break;
                            case "spain":
                                coutry_name.setText(getContext().getResources().getText(R.string.spanish));
                                break;
                            default:
                                coutry_name.setText(country_name);
                        }
                        break;
                        // For any other type the name is shown without translation.
                        default:
                            coutry_name.setText(country_name);
                }
            }
        }
        // If the list holds null at this position, the freshly inflated row is returned with no
        // data filled in.
        return convertView;
    }
}
