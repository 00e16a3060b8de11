/*
 * Driver selection actions sent as codes "0" to "2"; each constant's SerializedName matches the id
 * that getId returns.
 */
package PelteVex.Models;

import com.google.gson.annotations.SerializedName;

public enum SelectActions {
    @SerializedName("0")
    selectDriver(0),

    @SerializedName("1")
    cancelDriverSelection(1),

    @SerializedName("2")
    timeoutDriverSelection(2);

    private int id;

    private SelectActions(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
