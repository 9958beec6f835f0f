/*
 * Declares a single refresh call alongside the start and stop lifecycle.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface Refreshable extends Lifecycle {
    void refresh();
}
