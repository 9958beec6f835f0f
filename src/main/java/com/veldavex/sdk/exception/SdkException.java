/*
 * A checked exception carrying an ErrorCode next to its message; the code is set once at
 * construction.
 */
package com.veldavex.sdk.exception;

import com.veldavex.sdk.errors.ErrorCode;

public class SdkException extends Exception {
    private final ErrorCode code;

    public SdkException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
