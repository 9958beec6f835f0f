/*
 * The URL is passed to super, so getMessage returns it and a handler can tell which request had no
 * connection.
 */
package com.ixrodex.incent.network.exception;

import java.io.IOException;

/**
 * The phone has no network connection; the message is the URL that was to be requested.
 */
public class NoNetworkException extends IOException {
  public NoNetworkException(String url) {
    super(url);
  }
}
