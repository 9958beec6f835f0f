/*
 * Gson matches a Question's type text to these constants by name.
 */
package com.veldavex.sdk.model.enums;

public enum QuestionType {
    TEXT,
    NUMERIC,
    SINGLE_PUNCH,
    MULTI_PUNCH
}
