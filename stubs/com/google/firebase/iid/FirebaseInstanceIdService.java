/*
 * Stand-in for Firebase's instance-id service (not served): started on an installation that has no
 * token yet, it calls onTokenRefresh, as the first token would.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    FirebaseInstanceId.attach(this);
    if (!FirebaseInstanceId.hasToken()) {
      onTokenRefresh();
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  public void onTokenRefresh() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
