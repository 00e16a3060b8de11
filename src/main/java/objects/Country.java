/*
 * Loads countries from a semicolon-separated raw resource and, depending on the option, keeps all
 * of them or only those whose ISO2 code is in a string-array resource. The lookup helpers,
 * continentByCountry and countryFromISO2, re-read and re-parse the whole resource on each call
 * through fetchCountries with option 0. loadImage shows a flag image from the cache folder, or
 * starts a CountryImageGrabber to fetch it and switches back to the UI thread through the
 * delegate's activity when done. The static allCountries flag is rewritten by every fetchCountries
 * call and is shared by all callers.
 */
package objects;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import gr.iqs.leadertaxi_client.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import misc.CacheStorage;

import views.CountryImageGrabber;

public class Country {


    private String id;
    private String continent;
    private String name;
    private String capital;
    private String iso2;
    private String iso3;
    private String ioc;
    private String tld;
    private String currency;
    private String phone;
    private String utc;
    private String name_de;
    private String capital_de;
    /**
     * Overwritten by every fetchCountries call, so it reflects only the most recent option used.
     */
    public static boolean allCountries;

    Country(String id, String cont, String name, String capital, String iso2, String iso3, String ioc, String tld, String currency, String phone, String utc, String name_de, String capital_de) {
        this.id = id;
        this.continent = cont;
        this.name = name;
        this.capital = capital;
        this.iso2 = iso2;
        this.iso3 = iso3;
        this.ioc = ioc;
        this.tld = tld;
        this.currency = currency;
        this.phone = phone;
        this.utc = utc;
        this.name_de = name_de;
        this.capital_de = capital_de;
    }

    /**
     * The option selects the language list and the filter mode: 1, 2 and any unlisted value keep
     * every country; 3 and 4 keep only countries whose ISO2 is in langListNew. A null option
     * throws NullPointerException when the switch unboxes it.
     */
    public static ArrayList<Country> fetchCountries(final Context context, Integer option) {
        String[] tmp;
        switch (option) {
            case 1:
                allCountries = true;
                tmp = context.getResources().getStringArray(R.array.availableLanguages);
                break;
            case 2:
                allCountries = true;
                tmp = context.getResources().getStringArray(R.array.availableLanguages);
                break;
            case 3:
                allCountries = false;
                tmp = context.getResources().getStringArray(R.array.langListNew);
                break;
            case 4:
                allCountries = false;
                tmp = context.getResources().getStringArray(R.array.langListNew);
                break;
            default:
                allCountries = true;
                tmp = context.getResources().getStringArray(R.array.availableLanguages);
        }

        ArrayList<String> availableLanguages = new ArrayList<>(tmp.length);
        // Copied into a list so the filter below can use contains.
        for (String s : tmp) { availableLanguages.add(s); }

        ArrayList<Country> result = new ArrayList<>();
        InputStream is;
        BufferedReader bufferedReader;
        String line;
        int lineCount = 0;
        String[] RowData;
        bufferedReader = null;
        // Only IOException is caught. A row with fewer than 13 fields throws
        // ArrayIndexOutOfBoundsException out of this method; String.split also drops trailing
        // empty fields, so a row ending in empty columns comes up short.
        try {
            is = context.getResources().openRawResource(R.raw.countrylist);
            bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            while ((line = bufferedReader.readLine()) != null) {
                RowData = line.split(";");
                // the first line is the header row
                if (lineCount>0) {
                    final Country country = new Country(
                            RowData[0],
                            RowData[1],
                            RowData[2],
                            RowData[3],
                            RowData[4],
                            RowData[5],
                            RowData[6],
                            RowData[7],
                            RowData[8],
                            RowData[9],
                            RowData[10],
                            RowData[11],
                            RowData[12]
                    );
                    // With allCountries false a row is kept only if its ISO2 code appears in the
                    // list, e.g. with option 3 and list {"GR","DE"}, rows GR and DE are kept and
                    // FR is dropped; with allCountries true every row is kept by the else branch.
                    if (availableLanguages.contains(country.getIso2()) && !allCountries) {
                        result.add(country);
                    } else if (allCountries) {
                        result.add(country);
                    }
                }
                lineCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed in every case; closing it also closes the raw resource
                // stream it wraps.
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Case-insensitive substring match on the English name, first match in file order wins; e.g.
     * "land" returns the continent of the first name containing "land". Falls back to "EUROPE"
     * when nothing matches. A null country throws NullPointerException.
     */
    public static String continentByCountry(String country, Context context) {
        final ArrayList<Country> countries = fetchCountries(context, 0);
        String result = "EUROPE";
        for (Country con : countries) {
            if (con.name.toLowerCase().contains(country.toLowerCase())) {
                result = con.continent;
                break;
            }
        }
        return result;
    }

    public String getContinent() {
        return continent;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public String getIso3() {
        return iso3;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public String getIoc() {
        return ioc;
    }

    public void setIoc(String ioc) {
        this.ioc = ioc;
    }

    public String getTld() {
        return tld;
    }

    public void setTld(String tld) {
        this.tld = tld;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUtc() {
        return utc;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    public String getName_de() {
        return name_de;
    }

    public void setName_de(String name_de) {
        this.name_de = name_de;
    }

    public String getCapital_de() {
        return capital_de;
    }

    public void setCapital_de(String capital_de) {
        this.capital_de = capital_de;
    }

    /**
     * Cached flags are named by lowercase ISO2 plus ".gif" under the cache root; Locale.US keeps
     * lowercasing independent of the device language. A cached file is shown at once, on the
     * caller's thread.
     */
    public void loadImage(final ImageView view, final LoadImageDelegate delegate){
        File imageFile = new File(CacheStorage._StorageSDCacheRootFolder + "/" + getIso2().toLowerCase(Locale.US) + ".gif");
        if (imageFile.exists()){
            view.setImageURI(Uri.fromFile(imageFile));
        }else {
            // The grabber runs on its own thread, so the image must be set through runOnUiThread;
            // the delegate's activity is only requested once grabbing finishes.
            new CountryImageGrabber(view, imageFile, this, new CountryImageGrabber.CountryImageGrabberDelegate() {
                @Override
                public void grabbingFinished(final File file, final ImageView iv) {
                    delegate.activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageURI(Uri.fromFile(file));
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Two passes: an exact case-insensitive ISO2 match is preferred over a name match, so "GR"
     * finds the country coded GR even if some name equals "gr". Returns null when neither matches.
     */
    public static Country countryFromISO2(Context context, String iso2) {
        final ArrayList<Country> countries = fetchCountries(context, 0);
        for (Country country : countries) {
            if (country.getIso2().equalsIgnoreCase(iso2)) {
                return country;
            }
        }
        for (Country country : countries) {
            if (country.getName().equalsIgnoreCase(iso2)) {
                return country;
            }
        }
        return null;
    }

    /**
     * Supplies the activity whose UI thread receives the downloaded image.
     */
    public interface LoadImageDelegate {
        Activity activity();
    }

}
