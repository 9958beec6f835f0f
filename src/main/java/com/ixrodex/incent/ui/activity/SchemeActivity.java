/*
 * Handles incoming deep-link URIs by starting a Branch session with the intent's data. When the
 * session reports link parameters, it stores a channel in the "app_channel" preferences and binds
 * an invite code for the link's user id. onCreate opens SplashActivity if the app has not started
 * yet and then finishes at once, without waiting for the Branch callback.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.impl.InviteInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // With no error, referringParams is used without a null check.
                    Logger.json(referringParams.toString());

                    System.out.println("跳转链接：" + referringParams.toString());

                    try {
                        // JSONObject.getString throws when a key is missing, so the user id must be
                        // present. Otherwise nothing is stored and no invite code is bound. A
                        // missing channel key is null.
                        String userId = referringParams.getString("userid");
                        String appChannel = referringParams.optString("app_channel", null);
                        String channel = referringParams.optString("channel", null);
                        String branchChannel = referringParams.optString("~channel", null);

                        SharedPreferences sPreferences = null;
                        Editor editor = null;
                        // The three channel keys all write the same preference key in this order,
                        // so the last non-null value wins. For example, channel "x" with ~channel
                        // "y" stores "y".
                        if (appChannel != null) {
                            sPreferences = getSharedPreferences("app_channel", Context.MODE_PRIVATE);
                            editor = sPreferences.edit();
                            editor.putString("app_channel", appChannel).commit();
                        }


                        if (channel != null) {
                            sPreferences = getSharedPreferences("app_channel", Context.MODE_PRIVATE);
                            editor = sPreferences.edit();
                            editor.putString("app_channel", channel).commit();
                        }


                        if (branchChannel != null) {
                            sPreferences = getSharedPreferences("app_channel", Context.MODE_PRIVATE);
                            editor = sPreferences.edit();
                            editor.putString("app_channel", branchChannel).commit();
                        }

                        InviteInteractorImpl interactor = new InviteInteractorImpl();
                        // Binds the invite from the link's user id under this app's id. Errors and
                        // completion are ignored.
                        interactor.bindInviteCode(IncentApp.getAppId(), userId, new Callback<BaseResponseModel>() {
                            @Override
                            public void onSuccess(BaseResponseModel response) {
                                System.out.println("success");
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A Branch error is only logged, and nothing is stored or bound.
                    Log.i("IncentApp", error.getMessage());
                }
            }
        }, getIntent().getData(), this);
        // SplashActivity is started only when the app is not running yet. Otherwise the link just
        // closes this screen.
        if (!IncentApp.getInstance().isStarted()) {
            startActivity(new Intent(getBaseContext(), SplashActivity.class));
        }
        // finish runs right after initSession is called, before the Branch callback arrives.
        finish();
    }
}
