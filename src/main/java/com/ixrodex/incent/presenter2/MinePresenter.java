/*
 * Shows the user's nickname on the main view and runs app version checks. start takes the nickname
 * from cached user info and falls back to the app id. checkVersion sends the installed version
 * code and stores the flag that onSuccess uses to decide whether to show the dialog.
 */
package com.ixrodex.incent.presenter2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.interactor.MineInteractor;
import com.ixrodex.incent.interactor.impl.MineInteractorImpl;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.model.VersionModel;
import com.ixrodex.incent.presenter.VersionCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.reward.DeviceInfo;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.ui.dialog.VersionCheckDialogFragment;
import com.ixrodex.incent.view.MainView;

public class MinePresenter extends BasePresenter<MainView, VersionModel>  implements VersionCallback {
    private MineInteractor mineInteractor;
    /**
     * Set from showTips on each checkVersion call and read when the answer arrives.
     */
    private boolean checking = false;

    public MinePresenter(MainView view) {
        super(view);
    }

    @Override
    public void start() {
        if (view != null) {
            String nickname = null;
            try {
                // Any failure while reading or parsing the cache leaves nickname null, which
                // selects the app id fallback.
                nickname = new Gson()
                        .fromJson(PrefUtils.getStringOrNull(
                                "CacheData_initUserInfo"), UserInfo.class
                        ).getNickname();
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(nickname)) {
                view.setNickname(nickname);
            } else {
                view.setNickname(IncentApp.getAppId());
            }
        }
    }

    public MineInteractor getMineInteractor() {
        if (mineInteractor == null) {
            mineInteractor = new MineInteractorImpl();
        }
        return mineInteractor;
    }

    @Override
    public void checkVersion(boolean showTips) {
        checking = showTips;
        subscription = getMineInteractor()
                .checkVersion(DeviceInfo.getVersionCode(), this);
    }

    @Override
    public void onSuccess(VersionModel versionModel) {
        super.onSuccess(versionModel);
        // The dialog appears when the answer reports a new version, and also whenever the check
        // ran with showTips false. With true, only a new version shows it.
        if (versionModel.getIsNew() != 0
                || !checking) {
            new VersionCheckDialogFragment()
                    .setVersionModel(versionModel)
                    .show(view.getFragmentManagerCompat(), "VersionCheckDialog");
        }
    }
}
