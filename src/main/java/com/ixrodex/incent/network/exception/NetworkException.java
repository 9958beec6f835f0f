/*
 * Wraps the failure that stopped the request as its cause, so callers can catch this one type and
 * still read the original.
 */
package com.ixrodex.incent.network.exception;

import java.io.IOException;

/**
 * The server could not be reached in time: a refused connection or a time-out, kept as the cause.
 */
public class NetworkException extends IOException {
  public NetworkException(Throwable cause) {
    super(cause);
  }
}
