/*
 * Decodes an encoded-polyline string into map points. Each coordinate is a run of 5-bit groups
 * stored as characters offset by 63, where 0x20 marks that more groups follow. Each value is
 * sign-folded and is a delta from the previous point, scaled by 100000.
 */
package misc;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PolylineTools {

    public static ArrayList<LatLng> Decode(String encoded) {
        ArrayList<LatLng> latLngArrayList = new ArrayList<LatLng>();

        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);

            // A string that ends right after a latitude yields no point for it.
            if (index >= len)
                break;

            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);

            if (index >= len && b >= 0x20)
                break;

            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            // "?" then "A" decode to deltas 0 and 1, giving the point (0.0, 0.00001).
            latLngArrayList.add(new LatLng((double) lat / 1E5, (double) lng / 1E5));
        }

        return latLngArrayList;
    }
}
