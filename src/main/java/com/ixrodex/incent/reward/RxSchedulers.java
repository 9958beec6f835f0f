/*
 * applySchedulers is a Transformer for Observable.compose. It moves the subscription, and so the
 * request itself, onto the io pool and delivers results on the main thread. isNetworkAvailable
 * checks for an active, connected network.
 */
package com.ixrodex.incent.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrodex.incent.IncentApp;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests run on the io threads and answer on the main thread.
 */
public class RxSchedulers {
  public static <T> Observable.Transformer<T, T> applySchedulers() {
    return new Observable.Transformer<T, T>() {
      @Override
      public Observable<T> call(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      }
    };
  }

  public static boolean isNetworkAvailable() {
    ConnectivityManager manager = (ConnectivityManager) IncentApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    // No active network, and a network that exists but isn't connected, both count as unavailable.
    return info != null && info.isConnected();
  }
}
