/*
 * Whenever Firebase refreshes the instance ID token, fetches the new token, stores it in the
 * private "gpToken" preferences under "token", logs it, and then asks the shared EventBatcher to
 * report installed apps.
 */
package com.ixrodex.incent.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixrodex.incent.batch.EventBatcher;

public class FCMInstalceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences share = getSharedPreferences("gpToken", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the token is stored before the report below is
        // requested.
        share.edit().putString("token",refreshedToken).commit();

        Log.e("IncentApp",refreshedToken);
        Log.e("IncentApp", "refreshedToken == "+refreshedToken);
        EventBatcher.getInstance().reportInstalledApps();
    }
}
