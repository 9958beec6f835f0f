/*
 * Shows one check box per option of the question and builds the answer from the boxes that are
 * checked. Each box's text is used as the value, so the values follow the option order and match
 * the options exactly.
 */
package com.veldavex.sdk.ui.activity.surveys.fragments;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager;

import java.util.ArrayList;
import java.util.List;

/** A question answered by choosing any of its options. */
public class MultiPunchFragment extends QuestionFragment {
    private final List<CheckBox> boxes = new ArrayList<>();

    public static MultiPunchFragment newInstance(Question question) {
        return withQuestion(new MultiPunchFragment(), question);
    }

    @Override
    protected void addAnswerViews(LinearLayout container) {
        // Cleared because the view can be recreated; otherwise boxes from a destroyed view would
        // still be read.
        boxes.clear();
        for (String option : getQuestion().getOptions()) {
            CheckBox box = new CheckBox(container.getContext());
            box.setText(option);
            container.addView(box);
            boxes.add(box);
        }
    }

    @Override
    public SurveyAnswerManager.Answer getAnswer() {
        List<String> values = new ArrayList<>();
        for (CheckBox box : boxes) {
            if (box.isChecked()) values.add(box.getText().toString());
        }
        return new SurveyAnswerManager.Answer(getQuestion(), values);
    }
}
