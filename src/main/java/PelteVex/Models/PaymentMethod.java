/*
 * Payment kinds exchanged as the codes "0" to "5"; SerializedName ties each JSON value to a
 * constant, and getId returns the same number.
 */
package PelteVex.Models;

import com.google.gson.annotations.SerializedName;

public enum PaymentMethod {
    @SerializedName("0")
    undefined(0),

    @SerializedName("1")
    Cash(1),

    @SerializedName("2")
    creditCard(2),

    @SerializedName("3")
    chargeBase(3),

    @SerializedName("4")
    voucher(4),

    @SerializedName("5")
    freeOfCharge(5);

    private int id;

    private PaymentMethod(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
