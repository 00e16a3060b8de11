/*
 * Wraps one Android Geocoder, created by Init and shared through getInstance, for address search
 * and reverse lookup. A static helper joins up to three address lines into one string. Search
 * failures become an empty list, while reverse lookup leaves the IOException to the caller.
 */
package misc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodingUtils {
    public static void Init(Context context) {
        _instance = new GeocodingUtils(context);
    }

    private Geocoder geocoder;
    public GeocodingUtils(Context context) {
        geocoder = new Geocoder(context);
    }

    /**
     * Runs the search on the calling thread and calls the listener before returning.
     */
    public void searchByAddress(String query, OnGeocodingCompletedListener onGeocodingCompletedListener) {
        List<Address> addresses = searchByAddressSync(query);

        onGeocodingCompletedListener.onGeocodingCompleted(addresses);
    }

    public List<Address> searchByAddressSync(String query) {
        try {
            // Asks for at most 10 matches; the Geocoder call blocks until it has an answer.
            return geocoder.getFromLocationName(query, 10);
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }
        return new ArrayList<>();
    }

   public interface OnGeocodingCompletedListener {
        void onGeocodingCompleted(List<Address> addresses);
    }

    //region Static Accessors
    private static GeocodingUtils _instance;
    public static GeocodingUtils getInstance() {
        return _instance;
    }
    //endregion


    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return geocoder.getFromLocation(latitude, longitude, maxResults);
    }

    /**
     * Lines "12 Main St", "Athens" and "Greece" give "12 Main St Athens,Greece". Missing lines are
     * skipped, and a null address gives null.
     */
    public static String formatAddress(Address address) {
        if (address == null) return null;
        String line0 =  address.getAddressLine(0);
        String line1 = address.getAddressLine(1);
        String line2 = address.getAddressLine(2);

        String result = line0;
        result += (line1 != null ? " " + line1 : "");
        result += (line2 != null ? "," + line2 : "");

        return result;
    }
}
