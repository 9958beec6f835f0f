/*
 * The contract every screen implements so that presenters can drive it: showToast takes either
 * literal text or an Android string resource id, and the tips area shows either plain text or a
 * button tagged with an int code.
 */
package com.ixrodex.incent.view.base;

import android.support.v4.app.FragmentManager;

/**
 * What every screen offers its presenter: the loading dialog, toasts, its fragment manager and the
 * tips area (text, an action button with its code, shown or hidden).
 */
public interface BaseView {
    void showLoading();
    void hideLoading();
    void showToast(String msg);
    void showToast(int msgId);
    FragmentManager getFragmentManagerCompat();
    void showLoadingTips(String tipsText);
    void showLoadingTipsWithIcon(String buttonText, int retryCode);
    void setLoadingVisible(boolean visible);
}
