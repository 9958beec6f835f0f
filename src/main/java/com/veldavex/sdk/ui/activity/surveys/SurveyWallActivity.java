/*
 * Shows the survey wall, a list of surveys for one currency built from the SurveyWallData in the
 * launching intent. onCreate records itself as the static instance and wires the header, the
 * user-info button and the error view, and bindViews fills the header and the adapter from that
 * data. Other code reaches the wall through getInstance to reload it, show an error dialog or flag
 * a load that runs on the next onResume. The resumed flag limits loads and dialogs to the time the
 * screen is in the foreground. Tapping a survey asks SurveyController to open it, and leaving the
 * wall tells the survey module it closed.
 */
package com.veldavex.sdk.ui.activity.surveys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.SdkException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavex.sdk.model.SurveyItem;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.model.SurveyWallData;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.loader.surveys.SurveyLoader;
import com.veldavex.sdk.utils.AppUtils;
import com.veldavex.sdk.sdk.SdkManager;
import com.veldavex.sdk.sdk.SurveyController;
import com.veldavex.sdk.ui.adapter.SurveyAdapter;
import com.veldavex.sdk.ui.activity.BaseActivity;
import com.veldavex.sdk.ui.activity.UserInfoActivity;
import com.veldavex.sdk.ui.view.ErrorView;

public class SurveyWallActivity extends BaseActivity implements View.OnClickListener,
        SurveyAdapter.SurveyAdapterListener, ErrorView.ErrorViewListener {
    private SurveyWallData surveyWallData;

    private ListView listView;

    private ProgressBar progressBar;
    private TextView headerTitle;

    private TextView userInfoButton;

    private ErrorView errorView;

    private SurveyAdapter adapter;

    private SurveyLoader surveyLoader;

    private View contentView;

    /**
     * Loads and error dialogs run only while this is true. It is set in onResume and cleared in
     * onPause.
     */
    public boolean resumed;

    /**
     * Set through setPendingLoad; onResume runs loadSurveys once and then clears it.
     */
    private boolean pendingLoad;

    /**
     * The most recently created wall until it is destroyed, exposed through getInstance. Other
     * code can then call loadSurveys, showError or setPendingLoad on it.
     */
    private static SurveyWallActivity instance;

    public static void start(Context context, SurveyWallData surveyWallData) {
        Intent intent = new Intent(context, SurveyWallActivity.class);
        // The extra key must match the one onCreate reads.
        intent.putExtra("surveys_key_bundle", surveyWallData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_offer_toro_wall);
        // The newest wall replaces any earlier one as the static instance.
        instance = this;
        surveyWallData = (SurveyWallData) getIntent().getSerializableExtra("surveys_key_bundle");
        contentView = findViewById(R.id.content_view);
        progressBar = (ProgressBar) findViewById(R.id.loader_view);
        errorView = (ErrorView) findViewById(R.id.error_view);


        userInfoButton = (TextView) findViewById(R.id.user_info_btn);
        headerTitle = (TextView) findViewById(R.id.header_title);
        tintProgressBar(this, progressBar);
        AppUtils.setupWindow(this);

        errorView.setListener(this);
        userInfoButton.setOnClickListener(this);

        findViewById(R.id.header_close_btn).setOnClickListener(this);

        AppUtils.applyTheme(this);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // loadSurveys runs after resumed is set, since it does nothing while that flag is false.
        if (pendingLoad) {
            loadSurveys();
            pendingLoad = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // A loader exists only if loadSurveys ran at least once.
        if (null != surveyLoader) {
            surveyLoader.cancel();
        }
        // The field is cleared only if it still points here, so destroying an older wall does not
        // clear a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Clicks act only when checkDebounce(false) returns true, and updateLastClick runs before
        // the action.
        if (checkDebounce(false)) {
            updateLastClick();
            if (v.getId() == R.id.user_info_btn) {
                // Session credentials are read at click time and passed to the user info screen
                // with the surveys format.
                SdkSession session = SdkSession.getInstance();
                String userId = session.getUserId();
                String appId = session.getAppId();
                String secretKey = session.getSecret();

                UserInfoActivity.start(this, appId, secretKey, userId, AdFormat.SURVEYS);
            } else if (v.getId() == R.id.header_close_btn) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close button also routes through here, so both ways out notify the survey module
        // after the back handling runs.
        SdkManager.getInstance().getSurveyModule().onWallClosed();
    }

    @Override
    public void retry() {
    }

    private void bindViews() {
        ImageView imageFooter = (ImageView) findViewById(R.id.offer_toro_image_footer);
        // The cast relies on the footer's parent being a RelativeLayout; the params are set back
        // after the rule is added so the layout applies it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageFooter.getLayoutParams();
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.offer_list);
        adapter = new SurveyAdapter(this, this);
        listView.setAdapter(adapter);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageFooter.setLayoutParams(params);


        // The currency name fills a placeholder in both strings, and the button's string is parsed
        // as HTML into styled text.
        headerTitle.setText(getString(R.string.ot_earn_currency, surveyWallData.getCurrencyName()));

        Spanned spannedHTML = Html.fromHtml(getString(R.string.ot_my_currency, surveyWallData.getCurrencyName()));
        userInfoButton.setText(spannedHTML);
        userInfoButton.setVisibility(View.VISIBLE);

        // Both image caches are emptied each time the wall is bound.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        this.adapter.setCurrencyName(surveyWallData.getCurrencyName());
        this.adapter.addSurveys(surveyWallData.getSurveys());
        // The ListView shows this view whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        toggleViews(progressBar, contentView, true);
    }

    @Override
    public void onSurveyClick(SurveyItem item) {
        SurveyController.getInstance().openSurvey(this, item.getId());
    }

    public void loadSurveys() {
        // The loader is created once and reused by later loads, and onDestroy cancels it.
        if (surveyLoader == null) {
            surveyLoader = new SurveyLoader();
        }
        // While paused the call does nothing; callers that need a later load use setPendingLoad.
        if (resumed) {
            try {
                surveyLoader.load(new SurveyLoader.SurveyLoadCallback() {
                    @Override
                    public void onLoaded(SurveyResponse surveyResponse) {
                        // resumed is checked again because the screen may pause during the load; a
                        // response without wall data, or one that arrives while paused, leaves the
                        // list unchanged.
                        if (surveyResponse.getSurveyWallData() != null) {
                            if (resumed) {
                                adapter.clear();

                                // The stored data is replaced, so later reads see the newest wall.
                                surveyWallData = surveyResponse.getSurveyWallData();

                                adapter.addSurveys(surveyWallData.getSurveys());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(SdkException e) {
                        // Load errors are only logged, and the user sees nothing.
                        Log.v("questions", "error: " + e.getMessage());
                    }
                });
            } catch (SdkException e) {
                // An exception thrown while starting the load is only printed.
                e.printStackTrace();
            }
        }
    }

    public void showError(String message) {
        // While paused the dialog is not shown and the message is dropped.
        if (resumed) {
            AlertDialog alertDialog = new AlertDialog.Builder(SurveyWallActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage(message);

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Refresh", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Refresh reloads through loadSurveys, which again acts only while resumed.
                    loadSurveys();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    public static SurveyWallActivity getInstance() {
        // Returns null when no wall exists or after the last one was destroyed.
        return instance;
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }
}
