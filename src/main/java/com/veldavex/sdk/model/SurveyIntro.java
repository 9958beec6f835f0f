/*
 * A Serializable holder that Gson fills from the intro object of a survey's JSON, as
 * SurveyController.openSurvey parses it; the four entry_ keys map onto the fields, and any missing
 * key leaves its getter returning null.
 */
package com.veldavex.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The texts shown before a survey's questions. */
public class SurveyIntro implements Serializable {
    @SerializedName("entry_text")
    private String entryText;
    @SerializedName("entry_title")
    private String entryTitle;
    @SerializedName("entry_body")
    private String entryBody;
    @SerializedName("entry_footer")
    private String entryFooter;

    public String getEntryText() {
        return entryText;
    }

    public String getEntryTitle() {
        return entryTitle;
    }

    public String getEntryBody() {
        return entryBody;
    }

    public String getEntryFooter() {
        return entryFooter;
    }
}
