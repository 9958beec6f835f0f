/*
 * Holds the invite listeners and passes server replies on to them. Adding a listener fires two
 * requests, one for the invite count and one for the invite messages, with this object as the
 * callback. onSuccess tells the replies apart: an InviteModel carries the stats, and a model
 * tagged getInviteMessage carries the messages. Errors are dropped.
 */
package com.ixrodex.incent.task;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.impl.InviteInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.InviteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's invite stats (friends invited, points and money they brought) and the invite
 * messages, and tells its listeners; a listener that is added starts new requests for both.
 */
public class InviteManager implements Callback<BaseResponseModel> {
  public interface InviteListener {
    void onInviteUpdated(int count, int point, double money);

    void onMessagesReceived(List<String> messages);
  }

  /**
   * Set once by getInstance under the class lock; volatile so that the unlocked first check sees a
   * fully built object.
   */
  private static volatile InviteManager instance;
  private final List<InviteListener> listeners = new ArrayList<>();

  public static InviteManager getInstance() {
    if (instance == null) {
      synchronized (InviteManager.class) {
        if (instance == null) {
          instance = new InviteManager();
        }
      }
    }
    return instance;
  }

  public void addListener(InviteListener listener) {
    // A listener added twice is kept only once, but each call still starts both requests again.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
    // Every registered listener, not only the new one, hears the replies. The 0 is passed as is.
    new InviteInteractorImpl().getInviteCount(IncentApp.getAppId(), 0, this);
    new InviteInteractorImpl().getInviteMessage(IncentApp.getAppId(), this);
  }

  public void removeListener(InviteListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void onSuccess(BaseResponseModel model) {
    if (model instanceof InviteModel) {
      InviteModel invite = (InviteModel) model;
      // Iterates over a copy, so a listener that removes itself inside its callback does not break
      // the loop.
      for (InviteListener listener : new ArrayList<>(listeners)) {
        listener.onInviteUpdated(invite.getCount(), invite.getCoin(), invite.getUsd());
      }
    } else if (model != null && "getInviteMessage".equals(model.getRequestTag())) {
      for (InviteListener listener : new ArrayList<>(listeners)) {
        listener.onMessagesReceived(model.getRetrofitResponseArray());
      }
    }
  }

  @Override
  public void onError(Throwable e) {
  }

  @Override
  public void onComplete() {
  }
}
