/*
 * Serves as the base for the survey question screens, with the question carried in the fragment's
 * arguments. onCreateView inflates the shared layout, sets the question text and lets the subclass
 * fill the answer container. getAnswer then reads those controls back into an Answer.
 */
package com.veldavex.sdk.ui.activity.surveys.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager;

/** One question on screen: its text over the controls that its type answers with. */
public abstract class QuestionFragment extends Fragment {

    /**
     * Stores the question as a Serializable in a new arguments Bundle so that it is restored with
     * the fragment. It must be called before the fragment is attached, and subclasses may add more
     * keys to the same Bundle.
     */
    static <T extends QuestionFragment> T withQuestion(T fragment, Question question) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    protected Question getQuestion() {
        return (Question) getArguments().getSerializable("question");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ot_question_fragment, container, false);
        ((TextView) view.findViewById(R.id.question_text)).setText(getQuestion().getText());
        addAnswerViews((LinearLayout) view.findViewById(R.id.answer_container));
        return view;
    }

    protected abstract void addAnswerViews(LinearLayout container);

    /** The answer as the controls hold it now; before they show, an empty one. */
    public abstract SurveyAnswerManager.Answer getAnswer();
}
