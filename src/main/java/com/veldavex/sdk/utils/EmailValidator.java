/*
 * Null-tolerant email check that matches the whole string against Android's EMAIL_ADDRESS pattern.
 */
package com.veldavex.sdk.utils;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
