/*
 * Serializable and passed whole to SurveyWallActivity.start; surveys is returned as parsed, so it
 * is null, not empty, when the JSON lacks the key.
 */
package com.veldavex.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** What the survey wall shows: the currency's name and the surveys. */
public class SurveyWallData implements Serializable {
    @SerializedName("currency_name")
    private String currencyName;
    private ArrayList<SurveyItem> surveys;

    public String getCurrencyName() {
        return currencyName;
    }

    public ArrayList<SurveyItem> getSurveys() {
        return surveys;
    }
}
