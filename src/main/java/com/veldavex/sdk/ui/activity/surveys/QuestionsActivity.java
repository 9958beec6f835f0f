/*
 * Walks the user through a list of survey questions, one page at a time. start empties the shared
 * SurveyAnswerManager and launches with the questions and a survey id. onCreate shows the question
 * at currentIndex, restored after recreation, in a fragment chosen by question type. Each ok click
 * stores the current fragment's answer only if it is valid, then moves on, and after the last
 * question it hands the survey id to SurveyController for submission. setupUI makes touches
 * outside text fields hide the keyboard.
 */
package com.veldavex.sdk.ui.activity.surveys;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.enums.QuestionType;
import com.veldavex.sdk.sdk.SurveyController;
import com.veldavex.sdk.ui.activity.BaseActivity;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager;
import com.veldavex.sdk.ui.activity.surveys.fragments.MultiPunchFragment;
import com.veldavex.sdk.ui.activity.surveys.fragments.QuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.fragments.SinglePunchFragment;
import com.veldavex.sdk.ui.activity.surveys.fragments.TextQuestionFragment;

import java.util.ArrayList;

public class QuestionsActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<Question> questions;

    private TextView pageNumberText;

    /**
     * trySaveAnswer reads the answer from this fragment, so showFragment must have run before any
     * ok click.
     */
    private QuestionFragment currentFragment;

    /**
     * Zero-based index into questions. It starts at 0 on a fresh launch and is kept across
     * recreation through the saved state.
     */
    private int currentIndex;

    private String surveyId;

    /**
     * Static, so it is shared by all instances; it is true between onStart and onStop.
     */
    static boolean started=false;

    @Override
    public void onStart() {
        super.onStart();
        started=true;
    }
    @Override
    public void onStop() {
        super.onStop();
        started=false;
    }

    public static void start(Context context,ArrayList<Question> questions,String surveyId) {
        // Answers are cleared before launching, so each run starts with no stored answers and any
        // earlier run's answers are dropped.
        SurveyAnswerManager.getInstance().clearAnswers();

        Bundle b = new Bundle();
        b.putSerializable("bundle questions", questions);
        b.putString("bundle question_survey", surveyId);

        Intent intent = new Intent(context, QuestionsActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_surveys_activity);
        // setupUI walks the whole view tree from parent_view to attach the keyboard-hiding touch
        // listeners.
        setupUI(findViewById(R.id.parent_view));

        questions = (ArrayList<Question>) getIntent().getSerializableExtra("bundle questions");
        surveyId = getIntent().getExtras().getString("bundle question_survey");
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.header_close_btn).setOnClickListener(this);
        pageNumberText = (TextView) findViewById(R.id.page_number_txt);

        // A single question hides the counter. At least one question is required, since
        // showQuestion reads index 0 first.
        if (questions.size()==1){
            pageNumberText.setVisibility(View.GONE);
        }else {
            pageNumberText.setVisibility(View.VISIBLE);
        }

        headerTitle.setText(getResources().getString(R.string.ot_intro_title));

        // A screen made again (say, turned) goes on at the question it showed.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("bundle question_index");
        }
        showQuestion(currentIndex);
        // The label changes here only for a restored index past 0 that is the last one; for
        // example, 5 questions restored at index 4 gives 4 + 1 == 5, so the button reads FINISH.
        if (currentIndex > 0 && isLastPosition(currentIndex)) {
            ((Button)findViewById(R.id.ok_btn)).setText("FINISH");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is saved so that onCreate can resume at the same question.
        outState.putInt("bundle question_index", currentIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            // An invalid answer keeps the user on the same question, and nothing is stored.
            if (trySaveAnswer()){
                advance();
            }
        }else  if (v.getId() == R.id.header_close_btn) {
            // Reports the close together with the survey id before leaving the screen.
            SurveyController.getInstance().onSurveyClosed(this,false,surveyId);
            onBackPressed();
        }
    }


    private void showQuestion(int position) {
        // The counter is one-based: index 2 of 5 questions reads "Question 3 of 5".
        pageNumberText.setText("Question " + (position + 1) + " of " + questions.size());
        QuestionType qType = questions.get(position).getType();
        // questions without a type are shown as text questions
        if (qType == null) {
            qType = QuestionType.TEXT;
        }
        // A type not listed here shows no new fragment, and currentFragment stays the previous
        // one.
        switch (qType) {
            case TEXT:
                showFragment(TextQuestionFragment.newInstance(questions.get(position), false));
                break;
            case NUMERIC:
                showFragment(TextQuestionFragment.newInstance(questions.get(position), true));
                break;
            case SINGLE_PUNCH:
                showFragment(SinglePunchFragment.newInstance(questions.get(position)));
                break;
            case MULTI_PUNCH:
                showFragment(MultiPunchFragment.newInstance(questions.get(position)));
                break;
        }
    }


    private void advance(){
        // With 3 questions, a click at index 1 moves to index 2, which is last, so the label
        // becomes FINISH; the next click at index 2 submits instead of moving on.
        if (!isLastPosition(currentIndex)){
            currentIndex++;
            showQuestion(currentIndex);
            if (isLastPosition(currentIndex)){
                ((Button)findViewById(R.id.ok_btn)).setText("FINISH");
            }
        }else {
            SurveyController.getInstance().submitAnswers(this,surveyId);
        }
    }

    private boolean trySaveAnswer() {
        // Only valid answers reach the shared manager, which start emptied for this run.
        if (currentFragment.getAnswer().isValid()){
            SurveyAnswerManager.getInstance().addAnswer(currentFragment.getAnswer());
            return true;
        }
        return false;
    }

    private void showFragment(QuestionFragment fragment){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container, so only one question is shown at
        // a time.
        fragmentTransaction.replace(R.id.surveys_container, fragment);
        fragmentTransaction.commit();

        // Set right after committing, so the next ok click reads this fragment's answer.
        currentFragment = fragment;
    }

    private boolean isLastPosition(int index){
        // An index is last when index + 1 equals the list size; with 4 questions that is index 3.
        return index + 1 == questions.size();
    }



    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        // Without a focused view there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    public void setupUI(View view) {

        // EditTexts get no listener, so tapping into a field does not dismiss the keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(QuestionsActivity.this);
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally.
                    return false;
                }

            });
        }

        if (view instanceof ViewGroup) {

            // Recursing into every child gives each non-EditText view in the tree the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

}
