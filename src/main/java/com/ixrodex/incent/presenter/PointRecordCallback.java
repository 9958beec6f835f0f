/*
 * Declares a load-more call for point records on top of start and stop.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface PointRecordCallback extends Lifecycle {
    void loadMore();
}
