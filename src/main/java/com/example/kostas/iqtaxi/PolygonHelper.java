/*
 * Converts between lists of LatLng points and the encoded polyline string format: encoding is
 * delegated to PolyUtil, while decoding is done by hand.
 */
package com.example.kostas.iqtaxi;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class PolygonHelper {

    public static String endcodePolygon(List<LatLng> latLngList) {
        return PolyUtil.encode(latLngList);
    }

    /**
     * Decodes an encoded polyline into a list of points.
     */
    public static List<LatLng> decodePolygon(String user_region){
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = user_region.length();
        int lat = 0, lng = 0;

        // Each point holds latitude then longitude, each stored as a difference from the previous
        // point, so lat and lng accumulate. An empty string gives an empty list, and a string that
        // ends mid-number makes charAt throw.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives 5 data bits plus the continuation bit 0x20; e.g.
                // '?' gives 0 and ends a zero value.
                b = user_region.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd value is negative: its shifted value is complemented.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = user_region.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Values are in units of 1e-5 degrees, so 123456 becomes 1.23456.
            LatLng p = new LatLng( (((double) lat / 1E5)),(((double) lng / 1E5) ));
            poly.add(p);
        }

        return poly;
    }

}
