/*
 * Stand-in for Branch's deep-link SDK (the real one resolves a link only through Branch's
 * servers, which can't be had here): a session's parameters are the query parameters of the link
 * that opened the app, handed to the listener at once.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
  private static final Branch INSTANCE = new Branch();

  public interface BranchReferralInitListener {
    void onInitFinished(JSONObject referringParams, BranchError error);
  }

  public static Branch getInstance() {
    return INSTANCE;
  }

  public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
    // The real Branch opens a session without a link too and passes its parameters with no error;
    // this stub reports an error instead.
    if (data == null) {
      listener.onInitFinished(null, new BranchError("The app was not opened by a link"));
      return false;
    }
    JSONObject params = new JSONObject();
    try {
      for (String name : data.getQueryParameterNames()) {
        params.put(name, data.getQueryParameter(name));
      }
    } catch (JSONException e) {
      listener.onInitFinished(null, new BranchError(e.getMessage()));
      return false;
    }
    listener.onInitFinished(params, null);
    return true;
  }
}
