/*
 * A history entry Gson fills from the server: offer_id and offer_name map onto their fields, while
 * amount and date use their own names. The date stays as text and is never parsed.
 */
package com.veldavex.sdk.model;

import com.google.gson.annotations.SerializedName;

/** An entry of the user's history; its date reads "yyyy-MM-dd HH:mm", so text order is date order. */
public class UserInfoItem {
    @SerializedName("offer_id")
    private long offerId;
    @SerializedName("offer_name")
    private String offerName;
    private double amount;
    private String date;

    public long getOfferId() {
        return offerId;
    }

    public String getOfferName() {
        return offerName;
    }

    public double getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
