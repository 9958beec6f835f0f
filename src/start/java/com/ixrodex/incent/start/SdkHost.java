/*
 * Host-side sample: it initialises the SDK session with ids the local server's seed accepts, then
 * opens the chosen wall.
 */
package com.ixrodex.incent.start;

import android.content.Context;
import android.content.Intent;

import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.sdk.SdkManager;
import com.veldavex.sdk.ui.activity.VeldaVexWallActivity;

/** The README's example: a host app gives the SDK its session once, then opens one of its walls. */
public class SdkHost {
  /** The app id and secret that the server stand-in's seed knows. */
  public static final String APP_ID = "vx-2001";
  public static final String SECRET = "vx-secret-2001";
  public static final String USER_ID = "10001";

  /** Opens the wall of the format: OFFER_WALL, NON_INCENT_WALL or SURVEYS. */
  public static void open(Context context, AdFormat format) throws SdkException {
    // init comes first on every call, so the session exists before either kind of wall is opened.
    SdkSession.getInstance().init(context, APP_ID, SECRET, USER_ID);
    if (format == AdFormat.SURVEYS) {
      SdkManager.getInstance().getSurveyModule().showSurveyWall(context);
    } else {
      Intent intent = new Intent(context, VeldaVexWallActivity.class);
      // The enum travels as a Serializable extra under bundle_offer_type, and the activity must
      // read that same key.
      intent.putExtra("bundle_offer_type", format);
      context.startActivity(intent);
    }
  }
}
