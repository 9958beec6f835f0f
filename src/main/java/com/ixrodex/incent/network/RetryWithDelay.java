/*
 * Retry rule shaped for RxJava's retryWhen: each upstream error either ends the stream or, after a
 * timer fires, causes a resubscription. retryCount lives in the instance and is never reset, so
 * streams sharing one instance share one count.
 */
package com.ixrodex.incent.network;

import com.google.gson.JsonSyntaxException;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.network.exception.ApiException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

  private final int maxRetries;
  private final int retryDelayMillis;
  private int retryCount;
  private Callback errorListener;


  public RetryWithDelay(int maxRetries, int retryDelayMillis) {
    this.maxRetries = maxRetries;
    this.retryDelayMillis = retryDelayMillis;
  }

  public RetryWithDelay(int retryDelayMillis) {
    this.maxRetries = -1;
    this.retryDelayMillis = retryDelayMillis;
  }

  /**
   * Stores the listener and returns this, so it can be chained straight into retryWhen.
   */
  public RetryWithDelay buildRetryObservable(Callback errorListener) {
    this.errorListener = errorListener;
    return this;
  }

  @Override
  public Observable<?> call(Observable<? extends Throwable> attempts) {
    return buildRetryObservable(attempts);
  }

  public Observable<?> buildRetryObservable(Observable<? extends Throwable> attempts) {
    return attempts
        .flatMap(new Func1<Throwable, Observable<?>>() {
          @Override
          public Observable<?> call(Throwable throwable) {
            // 不可重试的异常或超过重试次数时直接返回错误, maxRetries 为 -1 时无限重试
            if (throwable instanceof ApiException
                || throwable instanceof JsonSyntaxException
                || (maxRetries != -1 && retryCount > maxRetries)) {
              return Observable.error(throwable);
            }

            retryCount++;
            if (maxRetries == -1 && errorListener != null) errorListener.onError(throwable);
            return retryCount > maxRetries ? Observable.error(throwable) : Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
          }
        });
  }
}
