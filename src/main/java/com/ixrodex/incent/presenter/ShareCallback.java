/*
 * Declares sharing through a context, where an index picks the kind of share.
 */
package com.ixrodex.incent.presenter;

import android.content.Context;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface ShareCallback extends Lifecycle {
    void share(Context context,int index);
}
