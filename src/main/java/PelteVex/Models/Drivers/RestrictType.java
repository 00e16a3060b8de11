/*
 * Mark types for a driver, each with a numeric id; the SerializedName values let Gson read and
 * write them as "-1", "10" and "11", matching getId.
 */
package PelteVex.Models.Drivers;

import com.google.gson.annotations.SerializedName;

public enum RestrictType {
    @SerializedName("-1") unmarked(-1),
    @SerializedName("10") block(10),
    @SerializedName("11") favor(11);

    private int id;

    RestrictType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
