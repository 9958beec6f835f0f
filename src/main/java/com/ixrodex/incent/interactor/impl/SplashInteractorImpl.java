/*
 * Loads app settings on install or on open, and stores a cancel time under "SplashInviteCancel".
 * Both settings methods take a SettingModel from ApiClient and retry it with RetryWithDelay(3000).
 * On an io thread they store it on the IncentApp instance and as Gson JSON under the "AppSetting"
 * preference. They then switch to the main thread for CacheModelFunc and the CachedSubscriber.
 * Both write the same key and the same IncentApp field, so whichever reply is processed last wins.
 * cancelInviteCode runs the given Runnable on the main thread once its time is saved.
 */
package com.ixrodex.incent.interactor.impl;

import com.google.gson.Gson;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.SplashInteractor;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.SettingModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;
import com.ixrodex.incent.reward.PrefUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SplashInteractorImpl implements SplashInteractor {


    @Override
    public Subscription requestAppInstall(final Callback<BaseResponseModel> callback) {
        // This uses the one-argument RetryWithDelay constructor, unlike the (3, 3000) form
        // elsewhere, so no retry count is set here.
        return ApiClient.getInstance().getInstallSettings()
                .retryWhen(new RetryWithDelay(3000).buildRetryObservable(callback))
                .observeOn(Schedulers.io())
                .map(new Func1<SettingModel, SettingModel>() {
                    @Override
                    public SettingModel call(SettingModel model) {
                        // The model is saved before CacheModelFunc and the subscriber see it.
                        // IncentApp and the stored preference already hold it when the callback
                        // runs.
                        IncentApp.getInstance().setSettingModel(model);
                        PrefUtils.saveString("AppSetting", new Gson().toJson(model));
                        return model;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new CacheModelFunc<SettingModel>())
                .subscribe(new CachedSubscriber<SettingModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription requestAppOpen(final Callback<BaseResponseModel> callback) {
        // This follows the same steps as requestAppInstall, but the source is getOpenSettings.
        return ApiClient.getInstance().getOpenSettings()
                .retryWhen(new RetryWithDelay(3000).buildRetryObservable(callback))
                .observeOn(Schedulers.io())
                .map(new Func1<SettingModel, SettingModel>() {
                    @Override
                    public SettingModel call(SettingModel model) {
                        IncentApp.getInstance().setSettingModel(model);
                        PrefUtils.saveString("AppSetting", new Gson().toJson(model));
                        return model;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new CacheModelFunc<SettingModel>())
                .subscribe(new CachedSubscriber<SettingModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription cancelInviteCode(Runnable runnable) {
        // Observable.just evaluates System.currentTimeMillis when cancelInviteCode is called, not
        // when the chain runs, so the stored time is the call time. It is saved as its decimal
        // string; for example, 123L becomes "123".
        return Observable.just(System.currentTimeMillis())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long cancelTime) {
                        PrefUtils.saveString("SplashInviteCancel", cancelTime+"");
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CachedSubscriber<Boolean>() {
                    // No Callback exists for this chain. Completion is signalled only through the
                    // runnable in onNext, which runs on the main thread because of observeOn.
                    @Override
                    public Callback getCallback() {
                        return null;
                    }

                    @Override
                    public void onNext(Boolean result) {
                        runnable.run();
                    }
                });
    }
}
