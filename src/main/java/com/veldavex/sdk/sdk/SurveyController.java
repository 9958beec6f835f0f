/*
 * Runs the survey flow over SdkRequest: showSurveyWall loads the wall and starts
 * SurveyWallActivity, openSurvey loads one survey and starts NotificationActivity with its
 * questions and intro, and submitAnswers posts what SurveyAnswerManager gathered. openSurveyId is
 * the shared state: set when a survey loads, used by submitAnswers when no id is given, and
 * cleared in onSurveyClosed. The application context saved on the way in is what onWallClosed
 * broadcasts with. Errors show as toasts, or on the wall screen when one exists.
 */
package com.veldavex.sdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.veldavex.sdk.R;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.loader.surveys.SurveyLoader;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.SurveyIntro;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.server.api.SdkRequest;
import com.veldavex.sdk.ui.activity.surveys.NotificationActivity;
import com.veldavex.sdk.ui.activity.surveys.SurveyWallActivity;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The survey module: opens the survey wall, a survey's intro and questions, and sends the
 * answers. The survey being taken is the one last opened when a screen names none.
 */
public class SurveyController {
    private static SurveyController instance;

    private final SurveyLoader wallLoader = new SurveyLoader();
    /**
     * The latest openSurvey request; cancel stops only this call, never the wall loader's.
     */
    private Call call;
    /**
     * Starts empty and is reset to empty, never null.
     */
    private String openSurveyId = "";
    /**
     * An application context, so this singleton keeps no activity alive; null until showSurveyWall
     * or openSurvey runs.
     */
    private Context appContext;

    public static synchronized SurveyController getInstance() {
        if (instance == null) {
            instance = new SurveyController();
        }
        return instance;
    }

    /** The host's way in: loads the wall's data, then opens the wall. */
    public void showSurveyWall(final Context context) throws SdkException {
        // Saved before loading, so onWallClosed can broadcast even if the load fails.
        appContext = context.getApplicationContext();
        wallLoader.load(new SurveyLoader.SurveyLoadCallback() {
            @Override
            public void onLoaded(SurveyResponse surveyResponse) {
                // A response without wall data means the user has no surveys, shown as a short
                // toast instead of an empty wall.
                if (surveyResponse.getSurveyWallData() != null) {
                    SurveyWallActivity.start(context, surveyResponse.getSurveyWallData());
                } else {
                    Toast.makeText(context, R.string.ot_no_surveys, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(SdkException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Loads the survey's intro and questions and shows the intro; a failure shows on the wall. */
    public void openSurvey(final Context context, final String surveyId) {
        appContext = context.getApplicationContext();
        try {
            Request request = new Request.Builder()
                    .url(SdkRequest.url("sdk/surveys/" + surveyId).build()).build();
            // Cancelling the previous request first means a quick second tap opens only the survey
            // tapped last.
            cancel();
            call = SdkRequest.send(request, new SdkRequest.Listener() {
                @Override
                public void onSuccess(JsonObject body) {
                    // Set only once the survey has loaded, so a failed load leaves the previous id
                    // in place.
                    openSurveyId = surveyId;
                    // The TypeToken lets Gson build Question objects instead of plain maps; a body
                    // without questions gives null.
                    ArrayList<Question> questions = SdkRequest.GSON.fromJson(body.get("questions"),
                            new TypeToken<ArrayList<Question>>() {
                            }.getType());
                    SurveyIntro intro = SdkRequest.GSON.fromJson(body.get("intro"), SurveyIntro.class);
                    NotificationActivity.start(context, questions, intro);
                }

                @Override
                public void onError(SdkException e) {
                    showWallError(e);
                }
            });
        } catch (SdkException e) {
            showWallError(e);
        }
    }

    /**
     * With no wall screen open, the error is not shown anywhere.
     */
    private static void showWallError(SdkException e) {
        SurveyWallActivity wall = SurveyWallActivity.getInstance();
        if (wall != null) wall.showError(e.getMessage());
    }

    /** Sends the answers given; on success the server's message shows and the survey closes. */
    public void submitAnswers(final Activity activity, String surveyId) {
        // An empty or null id falls back to the survey opened last; e.g. after openSurvey(ctx,
        // "42"), submitAnswers(activity, null) posts to sdk/surveys/42/answers.
        final String id = TextUtils.isEmpty(surveyId) ? openSurveyId : surveyId;
        JsonArray answers = new JsonArray();
        // Each answer becomes an object of question_id and values, with values turned into JSON by
        // Gson whatever its type; the whole array is sent as the JSON text of one form field.
        for (SurveyAnswerManager.Answer answer : SurveyAnswerManager.getInstance().getAnswers()) {
            JsonObject item = new JsonObject();
            item.addProperty("question_id", answer.getQuestionId());
            item.add("values", SdkRequest.GSON.toJsonTree(answer.getValues()));
            answers.add(item);
        }
        try {
            Request request = new Request.Builder()
                    .url(SdkRequest.url("sdk/surveys/" + id + "/answers").build())
                    .post(new FormBody.Builder().add("answers", answers.toString()).build()).build();
            SdkRequest.send(request, new SdkRequest.Listener() {
                @Override
                public void onSuccess(JsonObject body) {
                    Toast.makeText(activity, body.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    onSurveyClosed(activity, true, id);
                }

                @Override
                public void onError(SdkException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (SdkException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** A survey closed, answered or not: a completed one's screen closes, and the wall reloads when back. */
    public void onSurveyClosed(Activity activity, boolean completed, String surveyId) {
        // Cleared whether or not the survey was answered, so a later submit without an id cannot
        // reach this survey.
        openSurveyId = "";
        // Only a completed survey finishes the activity; an abandoned one is left to its caller.
        if (completed) activity.finish();
        SurveyWallActivity wall = SurveyWallActivity.getInstance();
        if (wall != null) wall.setPendingLoad(true);
    }

    /** The wall closed: a survey still loading won't open, and the host is told, as by the offer wall. */
    public void onWallClosed() {
        // Stops a survey request in flight, so a late success cannot start NotificationActivity
        // once the wall is gone.
        cancel();
        // No broadcast is sent until showSurveyWall or openSurvey has saved a context.
        if (appContext != null) {
            Intent intent = new Intent("com.veldavex_video.sdk.CALLBACK_INTENT");
            intent.putExtra("com.veldavex.callback_type", "SURVEY_WALL_CLOSED");
            // setPackage limits the broadcast to receivers in the host app's own package.
            intent.setPackage(appContext.getPackageName());
            appContext.sendBroadcast(intent);
        }
    }

    private void cancel() {
        if (call != null) call.cancel();
    }
}
