/*
 * Declares one version check call that takes a single boolean flag.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface VersionCallback extends Lifecycle {
    void checkVersion(boolean showTips);
}
