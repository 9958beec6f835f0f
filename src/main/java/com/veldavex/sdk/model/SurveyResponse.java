/*
 * Gson fills wall from the wall key; when it stays null, SurveyController shows a toast instead of
 * opening the wall.
 */
package com.veldavex.sdk.model;

/** The server's answer for the survey wall; it holds no wall data when the user has none. */
public class SurveyResponse {
    private SurveyWallData wall;

    public SurveyWallData getSurveyWallData() {
        return wall;
    }
}
