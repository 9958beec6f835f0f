/*
 * Generic listener for a request's outcome, typed by the model that onSuccess receives.
 */
package com.ixrodex.incent.callback;

/**
 * How an interactor answers its caller: onComplete when the request starts, then onSuccess with
 * the model or onError with the failure.
 */
public interface Callback<T> {
  void onSuccess(T t);

  void onError(Throwable e);

  void onComplete();
}
