/*
 * Shows the question's options as radio buttons in one group and turns the checked button back
 * into its option text for the answer.
 */
package com.veldavex.sdk.ui.activity.surveys.fragments;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager;

import java.util.ArrayList;
import java.util.List;

/** A question answered by choosing one of its options. */
public class SinglePunchFragment extends QuestionFragment {
    private RadioGroup group;

    public static SinglePunchFragment newInstance(Question question) {
        return withQuestion(new SinglePunchFragment(), question);
    }

    @Override
    protected void addAnswerViews(LinearLayout container) {
        group = new RadioGroup(container.getContext());
        List<String> options = getQuestion().getOptions();
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(container.getContext());
            // Ids start at 1 so that id i + 1 maps back to option i, and so that the group's -1
            // for no selection never matches a button.
            button.setId(i + 1);
            button.setText(options.get(i));
            group.addView(button);
        }
        container.addView(group);
    }

    @Override
    public SurveyAnswerManager.Answer getAnswer() {
        List<String> values = new ArrayList<>();
        // With nothing checked, or before the view exists, the values stay empty; checking the
        // second button gives id 2 and so option index 1.
        if (group != null && group.getCheckedRadioButtonId() > 0) {
            values.add(getQuestion().getOptions().get(group.getCheckedRadioButtonId() - 1));
        }
        return new SurveyAnswerManager.Answer(getQuestion(), values);
    }
}
