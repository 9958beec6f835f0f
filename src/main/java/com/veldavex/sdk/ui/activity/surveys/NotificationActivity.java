/*
 * Shows a survey's intro screen before its questions. start packs the question list and the intro
 * into the launching intent, and onCreate reads both back and fills the header and four entry
 * texts from the intro. The continue button hands the same questions to QuestionsActivity and
 * finishes this screen, and the close button acts as back.
 */
package com.veldavex.sdk.ui.activity.surveys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.SurveyIntro;
import com.veldavex.sdk.ui.activity.BaseActivity;

import java.util.ArrayList;

public class NotificationActivity extends BaseActivity implements View.OnClickListener{

    private ArrayList<Question> questions;
    private SurveyIntro intro;

    private ProgressBar progressBar;

    /**
     * The bundle keys used here must match the ones onCreate reads back, so start is the expected
     * way to open this screen.
     */
    public static void start(Context context, ArrayList<Question> questions, SurveyIntro intro){
        Bundle b = new Bundle();
        b.putSerializable("bundle questions",questions);
        b.putSerializable("bundle intro",intro);

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_notification_activity);
        findViewById(R.id.continue_btn).setOnClickListener(this);

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        progressBar = (ProgressBar) findViewById(R.id.loader_view);


        TextView entryText = (TextView) findViewById(R.id.entry_text);
        TextView entryTitleText = (TextView) findViewById(R.id.entry_title_text);
        TextView entryBodyText = (TextView) findViewById(R.id.entry_body_text);
        TextView entryFooterText = (TextView) findViewById(R.id.entry_footer_text);

        // The intro is used below without a null check, so whoever launches this screen must
        // supply it under this key.
        questions = (ArrayList<Question>) getIntent().getSerializableExtra("bundle questions");
        intro = (SurveyIntro) getIntent().getSerializableExtra("bundle intro");

        headerTitle.setText(getResources().getString(R.string.ot_intro_title));

        findViewById(R.id.header_close_btn).setOnClickListener(this);

        entryText.setText(intro.getEntryText());
        entryTitleText.setText(intro.getEntryTitle());
        entryBodyText.setText(intro.getEntryBody());
        entryFooterText.setText(intro.getEntryFooter());
    }

    @Override
    public void onClick(View v) {
        // The screen finishes right after starting the questions, so back from the questions does
        // not return to the intro.
        if (v.getId() == R.id.continue_btn){
            QuestionsActivity.start(this,questions,"");
            finish();
        }else  if (v.getId() == R.id.header_close_btn) {
            onBackPressed();
        }
    }

}
