/*
 * Decides where the splash screen goes on start. The first run, marked by no stored install time,
 * requests install settings and then either shows the guide or moves on. Later runs fire an
 * app-open request without waiting for it and move to the main screen after a delay. From the
 * guide, an entered invite code is bound on the server before moving on, while skipping cancels
 * the invite code and navigates when that call ends.
 */
package com.ixrodex.incent.presenter2;

import android.os.Handler;
import android.text.TextUtils;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.interactor.SplashInteractor;
import com.ixrodex.incent.interactor.impl.InviteInteractorImpl;
import com.ixrodex.incent.interactor.impl.SplashInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.SettingModel;
import com.ixrodex.incent.presenter.ListCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.view.SplashView;

public class SplashPresenter extends BasePresenter<SplashView, BaseResponseModel> implements ListCallback {

    private SplashInteractor interactor;

    public SplashPresenter(SplashView view) {
        super(view);
    }

    public SplashInteractor getInteractor() {
        if(interactor == null) {
            interactor = new SplashInteractorImpl();
        }
        return interactor;
    }

    @Override
    public void start() {
        // Without a view nothing is loaded and the presenter stays idle.
        if(view != null) {
            loadAppOpen();
        }
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        super.onSuccess(model);
        if ("requestAppInstall".equals(model.getRequestTag())) {
            // Stores the current time in milliseconds as text, which makes every later start take
            // the app-open path.
            PrefUtils.saveString("AppInstall", "" + System.currentTimeMillis());
            SettingModel setting = (SettingModel) model;
            view.hideLoading();

            // New users see the guide, whose skip and invite-code actions continue the flow
            // through reload and showMessage.
            if (setting.is_new()) {
                view.showGuide();
            }
            else {
                enterMain();
            }
        }

        if("bindInviteCode".equals(model.getRequestTag())) {
            view.showToast(R.string.bind_invite_code_success);
            enterMain();
        }
    }

    private void enterMain() {
        // The no-argument Handler binds to the calling thread's Looper, so enterMain must be
        // called on a thread that has one, such as the main thread. Navigation follows one second
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.navigateToMain();
            }
        }, 1000);
    }

    public void loadAppOpen() {
        // The first start asks for the install settings, which decide on the guide.
        if (PrefUtils.getStringOrNull("AppInstall") == null) {
            subscription = getInteractor().requestAppInstall(this);
            return;
        }

        // The null callback means the result is not awaited; entering the main screen does not
        // depend on it.
        getInteractor().requestAppOpen(null);

        enterMain();
    }

    @Override
    public void reload() {
        EventBatcher.getInstance().queueEvent(new AnalyticsEvent("guide-skip"));

        Runnable callback = new Runnable() {
            @Override
            public void run() {
                view.navigateToMain();
            }
        };
        // This navigation has no delay and happens only when the interactor runs the callback.
        subscription = getInteractor().cancelInviteCode(callback);
    }

    @Override
    public void showMessage(String code) {
        // Null, empty and whitespace-only codes are ignored without any message.
        if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(code.trim())) {
            EventBatcher.getInstance().queueEvent(new AnalyticsEvent("guide-bind-friend-invite-code", code));

            String userId = IncentApp.getInstance().getSettingModel().getId();
            subscription = new InviteInteractorImpl().bindInviteCode(userId, code, this);
        }
    }
}
