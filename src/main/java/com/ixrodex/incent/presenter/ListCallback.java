/*
 * Declares a reload action and a message display, on top of start and stop.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface ListCallback extends Lifecycle {
    void reload();
    void showMessage(String msg);
}
