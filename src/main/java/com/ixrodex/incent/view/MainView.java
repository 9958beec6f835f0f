/*
 * A minimal screen contract that adds one call to BaseView, passing the text to show as the user's
 * name.
 */
package com.ixrodex.incent.view;

import com.ixrodex.incent.view.base.BaseView;

/**
 * A screen that shows the user's id or nickname for MinePresenter.
 */
public interface MainView extends BaseView {
    void setNickname(String nickname);
}
