/*
 * Immutable record of one HTTP request, which RecordBatcher queues and Gson writes as JSON by its
 * field names. It has no getters because only that serialisation reads it.
 */
package com.ixrodex.incent.batch;

/**
 * The record of one request: method, URL, status code, time taken in milliseconds and the answer.
 */
public class ReportItem {
  private final String method;
  private final String url;
  private final int code;
  /**
   * Elapsed milliseconds held in an int.
   */
  private final int duration;
  private final String result;

  public ReportItem(String method, String url, int code, int duration, String result) {
    this.method = method;
    this.url = url;
    this.code = code;
    this.duration = duration;
    this.result = result;
  }
}
