/*
 * Represents a saved place with a description, address, category and coordinates, and can be
 * passed between Android components as a Parcelable. Coordinates are stored as integer
 * microdegrees (degrees times one million, truncated), set either directly, from a LatLng, or from
 * a POI, and converted back to degrees by the getters. The parcel constructor reads values in
 * exactly the order writeToParcel writes them, so both must change together.
 */
package objects;

import PelteVex.Models.POIs.POI;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import gr.iqs.leadertaxi_client.R;

import java.sql.Timestamp;
import java.util.Date;

public class Favorite implements Parcelable {

    private String address;
    private String descr;

    /**
     * Null until set; isSet checks both, and writeToParcel requires both because writeInt unboxes
     * them.
     */
    private Integer lat;
    private Integer lng;
    private String category;
    /**
     * Defaults to the creation time in milliseconds; the POI constructor and setId replace it.
     */
    private long id = System.currentTimeMillis();
    private long appuser_id;
    private ISODate dateCreated;

    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };

    public Favorite(POI poi) {

        // Scaled to microdegrees and truncated by the int casts below, e.g. 37.9838123 becomes
        // 37983812.
        final double latitude = poi.getLat() * Math.pow(10, 6);
        final double longitude = poi.getLng() * Math.pow(10, 6);

        descr = poi.getDescription();
        address = poi.getAddress();
        lat = (int) latitude;
        lng = (int) longitude;
        category = String.valueOf(poi.getCategoryId());

        id = poi.getId();
        final Timestamp timestamp = new Timestamp(poi.getCreationTimeStamp());
        final Date date = new Date(timestamp.getTime());
        dateCreated = new ISODate(date);
    }

    /**
     * Reads category twice to stay aligned with writeToParcel, which writes it twice; the second
     * read replaces the first.
     */
    protected Favorite(Parcel in) {
        descr = in.readString();
        lat = in.readInt();
        lng = in.readInt();
        category = in.readString();
        id = in.readLong();
        appuser_id = in.readLong();
        category = in.readString();
        // A missing date is written as 0, so it comes back as a date at time 0, not null.
        dateCreated = new ISODate(in.readLong());
    }

    public Favorite(LatLng latLng, FavoriteType type) {
        lat = (int) (latLng.latitude * 1e6);
        lng = (int) (latLng.longitude * 1e6);
        category = String.valueOf(type.getId());
    }

    /**
     * Stores the text as the description, not the address, and leaves the coordinates unset, so
     * isSet is false.
     */
    public Favorite(String address, FavoriteType type) {
        this.descr = address;
        category = String.valueOf(type.getId());
    }

    public boolean isSet() {
        return lat != null && lng != null;
    }

    public FavoriteType getType() {
        // category must hold an integer string, or Integer.valueOf throws NumberFormatException;
        // an unknown number maps to GENERAL.
        return FavoriteType.valueForID(Integer.valueOf(category));
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(descr);
        dest.writeInt(lat);
        dest.writeInt(lng);
        dest.writeString(String.valueOf(category));
        dest.writeLong(id);
        dest.writeLong(appuser_id);
        Log.i("tak", String.valueOf(appuser_id));
        dest.writeString(category);
        // Writes 0 when no date is set, keeping the parcel layout fixed for the reader.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum FavoriteType {
        WORK(R.drawable.favorite_office, 0), HOME(R.drawable.favorite_home, 1), GENERAL(R.drawable.favorite_icon, 2);

        FavoriteType(int drawable, int categoryID) {
            this.drawable = drawable;
            id = categoryID;
        }

        private final int drawable;
        private int id;

        public int getDrawable() {
            return drawable;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Falls back to GENERAL when no constant's id matches; ids can be changed through setId,
         * and matching uses the current value.
         */
        public static FavoriteType valueForID(long id) {
            FavoriteType result = GENERAL;
            for (FavoriteType type : FavoriteType.values()) {
                if (type.id == id) {
                    result = type;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Divides the stored microdegrees in float arithmetic, e.g. 23727539 gives about 23.727539.
     */
    public double getLongitude() {
        return (float) lng / 1e6f;
    }

    public double getLatitude() {
        return (float) lat / 1e6f;
    }

    public void setLatitude(double latitude) {
        lat = (int) (latitude * 1e6);
    }

    public void setLongitude(double longitude) {
        lng = (int) (longitude * 1e6);
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return descr;
    }

    public void setDescription(String description) {
        this.descr = description;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDateCreated(ISODate dateCreated) {
        this.dateCreated = dateCreated;
    }
}
