/*
 * Runs one request through an interactor's callback and polls with Phone.waitFor until the
 * callback fires, so setup steps finish in order before a test acts.
 */
package com.ixrodex.incent;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.start.Phone;

import java.util.function.Consumer;

/** Sends one request through the app's interactors and waits for its answer, for test setups. */
class Requests {
  static void await(Consumer<Callback<BaseResponseModel>> call) throws Exception {
    // A one-element array, so the anonymous callback can set the flag that the lambda below reads.
    final boolean[] done = {false};
    call.accept(new Callback<BaseResponseModel>() {
      public void onSuccess(BaseResponseModel model) { done[0] = true; }
      // An error also ends the wait, so a failed request can't stall the setup; the caller isn't
      // told which outcome it was.
      public void onError(Throwable e) { done[0] = true; }
      public void onComplete() { }
    });
    Phone.waitFor(() -> done[0]);
  }
}
