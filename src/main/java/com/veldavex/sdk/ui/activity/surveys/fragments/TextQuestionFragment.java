/*
 * Shows a single text field, switched to signed decimal number entry when the numeric argument is
 * set, and answers with its text as the only value.
 */
package com.veldavex.sdk.ui.activity.surveys.fragments;

import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager;

import java.util.Collections;

/** A question answered by typing: text, or a number. */
public class TextQuestionFragment extends QuestionFragment {
    private EditText input;

    public static TextQuestionFragment newInstance(Question question, boolean numeric) {
        TextQuestionFragment fragment = withQuestion(new TextQuestionFragment(), question);
        // Added to the Bundle that withQuestion created, so the flag survives along with the
        // question.
        fragment.getArguments().putBoolean("numeric", numeric);
        return fragment;
    }

    @Override
    protected void addAnswerViews(LinearLayout container) {
        input = new EditText(container.getContext());
        if (getArguments().getBoolean("numeric")) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        container.addView(input);
    }

    @Override
    public SurveyAnswerManager.Answer getAnswer() {
        // Before the view exists the answer is one empty string, which isValid rejects for both
        // text and numeric questions.
        String text = input == null ? "" : input.getText().toString();
        return new SurveyAnswerManager.Answer(getQuestion(), Collections.singletonList(text));
    }
}
