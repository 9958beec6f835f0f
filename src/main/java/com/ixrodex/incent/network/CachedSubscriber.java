/*
 * Forwards results and errors to a Callback. When caching is on, it first replays the last
 * response stored for the calling method. The key comes from the call stack at construction and
 * must match the one CacheModelFunc saved under. A cached hit means onSuccess fires twice: once
 * with cached data, then again with live data.
 */
package com.ixrodex.incent.network;

import com.google.gson.Gson;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.network.exception.NetworkException;
import com.ixrodex.incent.reward.PrefUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

public abstract class CachedSubscriber<T> extends Subscriber<T> {
  private boolean useCache;
  private String cacheKey;

  /**
   * 默认对当前请求加缓存
   */
  public CachedSubscriber() {
    this(true);
  }

  public CachedSubscriber(boolean cache) {
    useCache = cache;
    // 取第一个非内部类、非构造方法的调用方法名作为缓存key
    StackTraceElement[] elements = new Throwable().getStackTrace();
    for (StackTraceElement stackTraceElement : elements) {
      String className = stackTraceElement.getClassName();
      String methodName = stackTraceElement.getMethodName();
      // Skips inner or anonymous classes ($) and constructors (<init>), so an anonymous subclass
      // created in loadTasks uses loadTasks as its key; if no frame matches, the key stays null
      // and the lookup reads CacheData_null.
      if (!className.contains("$") && !methodName.contains("<")) {
        cacheKey = stackTraceElement.getMethodName();
        break;
      }
    }
  }

  @Override
  public void onStart() {
    if (getCallback() != null) {
      getCallback().onComplete();
    }
    //开启缓存
    if (useCache) {
      String cacheJson = PrefUtils.getStringOrNull("CacheData_" + cacheKey);
      if (cacheJson != null) {
        try {
          // Works only for a direct subclass with a concrete type argument; otherwise the cast or
          // parse fails, the exception is printed, and no cached data is replayed.
          Type superclass = getClass().getGenericSuperclass();
          Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
          Object cacheObj = new Gson().fromJson(cacheJson, type);
          if (getCallback() != null) {
            getCallback().onSuccess(cacheObj);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onCompleted() {
    System.gc();
  }

  @Override
  public void onError(Throwable e) {
    // Connect and timeout failures reach the callback wrapped in NetworkException; every other
    // error is passed on as it is.
    if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
      if (getCallback() != null) {
        getCallback().onError(new NetworkException(e));
      }
    } else {
      if (getCallback() != null) {
        getCallback().onError(e);
      }
    }
  }

  @Override
  public void onNext(T t) {
    if (getCallback() != null) {
      getCallback().onSuccess(t);
    }
  }

  public abstract Callback getCallback();
}
