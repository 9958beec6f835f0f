/*
 * Maps a response to itself after tagging it with the name of the method that created this
 * function. When caching is on, it also stores the response as JSON in preferences under
 * CacheData_ plus that name, the key CachedSubscriber reads back.
 */
package com.ixrodex.incent.network;

import com.google.gson.Gson;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.reward.PrefUtils;

import rx.functions.Func1;

public class CacheModelFunc<T extends BaseResponseModel> implements Func1<T, T> {

  private boolean useCache;

  /**
   * 缓存标记，缓存请求的标识
   */
  private String requestTag;

  @Override
  public T call(T t) {
    return cacheResponse(t);
  }

  public CacheModelFunc() {
    useCache = false;
    // 以创建者的方法名作为请求标识
    requestTag = new Throwable().getStackTrace()[1].getMethodName();
  }

  public CacheModelFunc(boolean useCache) {
    this.useCache = useCache;
    // Frame 1 is the caller of this constructor. Only the method name is kept, so same-named
    // methods in different classes share one cache entry.
    requestTag = new Throwable().getStackTrace()[1].getMethodName();
  }

  public T cacheResponse(T response) {
    if (requestTag != null && response != null) {
      response.setRequestTag(requestTag);
      if (useCache) {
        // model转成json字符串缓存到本地
        PrefUtils.saveString("CacheData_" + requestTag, new Gson().toJson(response));
      }
    }
    return response;
  }
}
