/*
 * A Serializable entry that Gson fills from keys named like its fields; a missing key leaves null
 * or zero.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;

/** A survey of the wall. */
public class SurveyItem implements Serializable {
    private String id;
    private String title;
    private int minutes;
    private double amount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getMinutes() {
        return minutes;
    }

    public double getAmount() {
        return amount;
    }
}
