/*
 * A Gson-built survey question whose type text is read as a QuestionType constant.
 */
package com.veldavex.sdk.model;

import com.veldavex.sdk.model.enums.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;

/** A survey question; the punch types offer options to choose from. */
public class Question implements Serializable {
    private String id;
    private QuestionType type;
    private String text;
    private ArrayList<String> options;

    public String getId() {
        return id;
    }

    public QuestionType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * Never returns null: a question without options, such as a TEXT one, gets a new empty list
     * that isn't stored, so adding to it changes nothing.
     */
    public ArrayList<String> getOptions() {
        return options == null ? new ArrayList<String>() : options;
    }
}
