/*
 * Carries a server error as an IOException, so a failed request's error path can tell it apart
 * from NetworkException and NoNetworkException by its type. The getters give the code and the
 * message separately from the combined exception message.
 */
package com.ixrodex.incent.network.exception;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A request that the server answered with an error: its code (such as "error_country") and its
 * message. The server's error body is {"code": "...", "message": "..."}.
 */
public class ApiException extends IOException {
  private final String errorCode;
  private final String errorMessage;

  public ApiException(String errorCode, String errorMessage) {
    // The exception message joins both parts: code "error_country" with message "Not available"
    // reads "error_country: Not available".
    super(errorCode + ": " + errorMessage);
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * Reads the code and message from the error body; a body that isn't that JSON is the message.
   */
  public ApiException(String errorBody) {
    // The body is parsed once for each field. A body that isn't JSON leaves the code empty and
    // makes the whole body the message.
    this(readField(errorBody, "code", ""), readField(errorBody, "message", errorBody));
  }

  private static String readField(String body, String name, String fallback) {
    try {
      return new JSONObject(body).optString(name, fallback);
    } catch (JSONException e) {
      return fallback;
    }
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
