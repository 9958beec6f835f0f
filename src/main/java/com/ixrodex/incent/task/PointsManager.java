/*
 * Caches the latest PointModel and pushes it to registered listeners. A reply to getUserPoint
 * replaces the whole model. setCoin changes only the coin, first creating an empty model if none
 * is cached. Adding a listener hands it the cached model at once, if there is one, and then asks
 * the server again. Failed requests are ignored.
 */
package com.ixrodex.incent.task;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.impl.UserInfoInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.PointModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's points: fetchUserPoints asks the server, setCoin sets the balance, and each
 * listener hears every change (and, when it is added, the points known so far).
 */
public class PointsManager implements Callback<BaseResponseModel> {
  public interface PointsListener {
    void onPointsChanged(PointModel model);
  }

  private static volatile PointsManager instance;
  private final List<PointsListener> listeners = new ArrayList<>();
  /**
   * Null until the first reply or the first setCoin call. Listeners receive this same object each
   * time.
   */
  private PointModel points;

  public static PointsManager getInstance() {
    if (instance == null) {
      synchronized (PointsManager.class) {
        if (instance == null) {
          instance = new PointsManager();
        }
      }
    }
    return instance;
  }

  public void addListener(PointsListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
    if (points != null) {
      // Only the new listener hears the cached value here; the fetch that follows notifies all
      // listeners.
      listener.onPointsChanged(points);
    }
    fetchUserPoints();
  }

  public void removeListener(PointsListener listener) {
    listeners.remove(listener);
  }

  public void fetchUserPoints() {
    new UserInfoInteractorImpl().getUserPoint(IncentApp.getAppId(), this);
  }

  public void setCoin(int coin) {
    // Before any reply, setCoin builds a PointModel whose other fields keep their defaults. A
    // later reply replaces it entirely.
    if (points == null) {
      points = new PointModel();
    }
    points.setCoin(coin);
    notifyListeners();
  }

  private void notifyListeners() {
    // Iterates over a copy, so listeners may remove themselves while being notified.
    for (PointsListener listener : new ArrayList<>(listeners)) {
      listener.onPointsChanged(points);
    }
  }

  @Override
  public void onSuccess(BaseResponseModel model) {
    if (model instanceof PointModel) {
      points = (PointModel) model;
      notifyListeners();
    }
  }

  @Override
  public void onError(Throwable e) {
  }

  @Override
  public void onComplete() {
  }
}
