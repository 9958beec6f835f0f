/*
 * Stand-in for Branch's error (the real SDK resolves links only through Branch's servers, which
 * can't be had here): why a session has no parameters.
 */
package io.branch.referral;

/**
 * This stub has no error code, unlike the real BranchError, which has getErrorCode.
 */
public class BranchError {
  private final String message;

  public BranchError(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
