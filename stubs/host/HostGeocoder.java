// Stand-in for the phone's geocoding service. Robolectric's own Geocoder shadow keeps its answer per
// Geocoder object, so the app's geocoders found nothing: here every Geocoder answers the address the host
// set with Phone.geocode, placed at the position asked for (reverse lookups) or where the host put it
// (name searches). Registered for every run in src/test/resources/robolectric.properties.
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class HostGeocoder {
    static Address address;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer(latitude, longitude);
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(answer(latitude, longitude));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return address == null ? new ArrayList<>() : answer(address.getLatitude(), address.getLongitude());
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(locationName, maxResults));
    }

    static List<Address> answer(double latitude, double longitude) {
        List<Address> out = new ArrayList<>();
        if (address == null) return out;
        Address a = new Address(address.getLocale());
        a.setAddressLine(0, address.getAddressLine(0));
        a.setFeatureName(address.getFeatureName());
        a.setThoroughfare(address.getThoroughfare());
        a.setLocality(address.getLocality());
        a.setCountryCode(address.getCountryCode());
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        out.add(a);
        return out;
    }
}
