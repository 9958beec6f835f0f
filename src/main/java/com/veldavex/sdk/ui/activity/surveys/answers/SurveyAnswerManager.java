/*
 * Collects the answers of one survey in a single shared instance, keyed by question id. Screens
 * add one answer per question as the user goes, and a later answer for the same question replaces
 * the earlier one; getAnswers returns them all as a list. clearAnswers has to be called before a
 * new survey so that answers do not carry over.
 */
package com.veldavex.sdk.ui.activity.surveys.answers;

import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.enums.QuestionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The answers of the survey being taken, one for each question, in the order they were given. */
public class SurveyAnswerManager {
    private static final SurveyAnswerManager instance = new SurveyAnswerManager();

    /**
     * A LinkedHashMap keeps first-insertion order, so a replaced answer keeps its question's place
     * and the order follows when each question was first answered.
     */
    private final LinkedHashMap<String, Answer> answers = new LinkedHashMap<>();

    public static SurveyAnswerManager getInstance() {
        return instance;
    }

    public void clearAnswers() {
        answers.clear();
    }

    public void addAnswer(Answer answer) {
        answers.put(answer.getQuestionId(), answer);
    }

    public List<Answer> getAnswers() {
        // Returns a copy, so callers can change the list without touching the stored answers.
        return new ArrayList<>(answers.values());
    }

    /** What was given for one question. */
    public static class Answer {
        private final Question question;
        private final List<String> values;

        public Answer(Question question, List<String> values) {
            this.question = question;
            this.values = values;
        }

        public String getQuestionId() {
            return question.getId();
        }

        public List<String> getValues() {
            return values;
        }

        /**
         * A text answer is one non-blank value, a numeric one a number, a single punch one of the
         * options, a multi punch at least one of them; a question without a type is a text.
         */
        public boolean isValid() {
            QuestionType type = question.getType() == null ? QuestionType.TEXT : question.getType();
            switch (type) {
                case NUMERIC:
                    // Accepts an optional minus, digits and an optional fraction after a dot or
                    // comma, with surrounding spaces trimmed: -3, 4.5 and 2,5 pass, while .5, +2
                    // and 1e3 fail.
                    return values.size() == 1 && values.get(0).trim().matches("-?\\d+([.,]\\d+)?");
                case SINGLE_PUNCH:
                    return values.size() == 1 && question.getOptions().contains(values.get(0));
                case MULTI_PUNCH:
                    return !values.isEmpty() && question.getOptions().containsAll(values);
                default:
                    return values.size() == 1 && !values.get(0).trim().isEmpty();
            }
        }
    }
}
