/*
 * The splash contract: the presenter picks one of two outcomes, showing the guide or moving on to
 * the main screen.
 */
package com.ixrodex.incent.view;

import com.ixrodex.incent.view.base.BaseView;

/**
 * The splash screen: the guide for a new user, or the main screen.
 */
public interface SplashView extends BaseView {
    void showGuide();
    void navigateToMain();
}
