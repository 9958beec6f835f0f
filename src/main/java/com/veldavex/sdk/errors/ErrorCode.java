/*
 * The kinds an SdkException carries, so callers can react by kind instead of by message text.
 */
package com.veldavex.sdk.errors;

public enum ErrorCode {
    /** The host has not given the SDK its app id, secret and user id. */
    CONFIGURATION,
    /** The server could not be reached. */
    NETWORK,
    /** The server refused the request. */
    SERVER
}
